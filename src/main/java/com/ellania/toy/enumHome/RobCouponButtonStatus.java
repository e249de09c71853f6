/*
 * Maps coupon-grab button codes 0 to 2 to a constant with its button label.
 * getRobCouponButtonStatus checks all constants and returns UNKNOWN for codes not listed.
 */
package com.ellania.toy.enumHome;

public enum RobCouponButtonStatus {
    UNKNOWN(-1, ""),        //未知
    VISIT(0, "先去逛逛"),
    TAKE(1, "立即领取"),
    USE(2, "立即使用");

    private int status;
    private String name;

    private RobCouponButtonStatus(int status, String name) {
        this.status = status;
        this.name = name;
    }

    /**
     * For example, 1 returns TAKE, labelled "立即领取", and 3 returns UNKNOWN with an empty name. The
     * setters change the code or label for every user of the constant.
     */
    public static RobCouponButtonStatus getRobCouponButtonStatus(int status) {
        for (final RobCouponButtonStatus obj : RobCouponButtonStatus.values()) {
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
