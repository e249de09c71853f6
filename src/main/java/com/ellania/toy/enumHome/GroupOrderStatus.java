/*
 * Maps group-buy order codes 0, 10, 20 and 30 to constants with display names. getGroupOrderStatus
 * returns UNKNOWN(-1) for any unlisted code.
 */
package com.ellania.toy.enumHome;

public enum GroupOrderStatus {

    UNKNOWN(-1, ""),        //未知
    ORDERING(0, "拼团中"),
    FAIL(10, "拼团失败"),
    SUCCESS(20, "拼团成功"),
    END_PAY(30, "已过期");


    private int status;
    private String name;

    private GroupOrderStatus(int status, String name) {
        this.status = status;
        this.name = name;
    }

    /**
     * Reads each constant's code through getStatus, so a value changed by setStatus is the one the
     * search matches.
     */
    public static GroupOrderStatus getGroupOrderStatus(int status) {
        for (final GroupOrderStatus obj : GroupOrderStatus.values()) {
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
