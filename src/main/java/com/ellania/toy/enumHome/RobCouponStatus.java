/*
 * Maps coupon-grab activity status codes 0 to 5 to constants with labels. They resolve through
 * getRobCouponStatus, with UNKNOWN(-1) as the fallback.
 */
package com.ellania.toy.enumHome;

/**
 * 抢券活动状态
 */
public enum RobCouponStatus {

    UNKNOWN(-1, ""),        //未知
    NOT_START(0, "未开始"),
    WILL_START(1, "将开始"),
    START(2, "进行中"),
    STOCK_OFF(3, "已抢光"),
    END(4, "已结束"),
    TAKEN(5, "已领取"),
    ;

    private int status;
    private String name;

    private RobCouponStatus(int status, String name) {
        this.status = status;
        this.name = name;
    }

    /**
     * Exact match on the current code: 3 returns STOCK_OFF and 6 returns UNKNOWN. Because
     * getStatus is read on every pass, a code changed through setStatus shifts what matches.
     */
    public static RobCouponStatus getRobCouponStatus(int status) {
        for (final RobCouponStatus obj : RobCouponStatus.values()) {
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
