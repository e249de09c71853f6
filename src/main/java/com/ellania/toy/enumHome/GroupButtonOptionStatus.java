/*
 * Maps the integer codes of the action buttons shown under a group-buy order to constants with
 * display labels. getGroupButtonOptionStatus checks every constant in declaration order and falls
 * back to UNKNOWN, so it never returns null.
 */
package com.ellania.toy.enumHome;

/**
 * 团购订单下方的操作按钮
 */
public enum GroupButtonOptionStatus {

    UNKNOWN(-1, ""),        //未知
    OPTION_CONTACT_US(0, "联系客服"),
    OPTION_PAY_DOWN(1, "支付定金"),
    OPTION_SHARE(2, "喊人抱团"),
    OPTION_REGROUP(3, "重新开团"),
    OPTION_PAY_FINAL(4, "支付尾款"),
    OPTION_RENT_TOYS(5, "租玩具")
    ;


    private int status;
    private String name;

    private GroupButtonOptionStatus(int status, String name) {
        this.status = status;
        this.name = name;
    }

    /**
     * Exact match on the current code: 4 returns OPTION_PAY_FINAL, while 6 has no match and
     * returns UNKNOWN.
     */
    public static GroupButtonOptionStatus getGroupButtonOptionStatus(int status) {
        for (final GroupButtonOptionStatus obj : GroupButtonOptionStatus.values()) {
            if (obj.getStatus() == status) {
                return obj;
            }
        }
        return UNKNOWN;
    }



    public int getStatus() {
        return status;
    }

    /**
     * Changes the code on the shared constant, so every later lookup compares against the new
     * value.
     */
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
