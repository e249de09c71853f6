/*
 * Maps a quick group activity's status code, 0 to 3, to a constant with a label.
 * getQuickTypeStatus returns UNKNOWN(-1) for codes it doesn't list.
 */
package com.ellania.toy.enumHome;

/**
 * 团购活动状态
 * 快速团的状态
 * 将开始，进行中
 */
public enum QuickTypeStatus {

    UNKNOWN(-1, ""),        //未知
    NOT_START(0, "未开始"),
    WILL_START(1, "将开始"),
    START(2, "进行中"),
    END(3, "已结束");

    private int status;
    private String name;

    private QuickTypeStatus(int status, String name) {
        this.status = status;
        this.name = name;
    }

    /**
     * Checks constants in declaration order: 2 returns START, and 4 has no match, so it gives
     * UNKNOWN. The setters below change the code or label on the shared constant, which moves what
     * this search matches.
     */
    public static QuickTypeStatus getQuickTypeStatus(int status) {
        for (final QuickTypeStatus obj : QuickTypeStatus.values()) {
            if (obj.getStatus() == status) {
                return obj;
            }
        }
        return UNKNOWN;
    }
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
