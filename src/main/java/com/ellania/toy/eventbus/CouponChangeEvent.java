/*
 * Carries one Coupon as an event payload; setCoupon returns this, so creating and setting fit one
 * chained expression.
 */
package com.ellania.toy.eventbus;

import com.ellania.toy.model.Coupon;

/**
 * Description : 优惠券使用发生了变化..
 */

public class CouponChangeEvent {
    private Coupon coupon;

    public Coupon getCoupon() {
        return coupon;
    }

    public CouponChangeEvent setCoupon(Coupon coupon) {
        this.coupon = coupon;
        return this;
    }
}
