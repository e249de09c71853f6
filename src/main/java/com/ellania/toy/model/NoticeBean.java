/*
 * Holds four counters of unread or pending items (new messages, coupons expiring soon, unclaimed
 * coupons and leases expiring soon), each behind a plain getter and setter. Nothing checks the
 * values, so negatives are stored as given, and an unset count reads as zero.
 */
package com.ellania.toy.model;

/**
 *  未读消息、优惠券,用户信息有关未读数量
 */
public class NoticeBean {
    // 我的消息
    private int countNewMsg;
    // 快到期优惠券数量
    private int countWillExpiredCoupon;
    // 未领取优惠券
    private int countNewCoupon;
    // 快到期租约数量
    private int willExpiredNum;

    public int getCountNewMsg() {
        return countNewMsg;
    }

    public void setCountNewMsg(int countNewMsg) {
        this.countNewMsg = countNewMsg;
    }

    public int getCountWillExpiredCoupon() {
        return countWillExpiredCoupon;
    }

    public void setCountWillExpiredCoupon(int countWillExpiredCoupon) {
        this.countWillExpiredCoupon = countWillExpiredCoupon;
    }

    public int getCountNewCoupon() {
        return countNewCoupon;
    }

    public void setCountNewCoupon(int countNewCoupon) {
        this.countNewCoupon = countNewCoupon;
    }

    public int getWillExpiredNum() {
        return willExpiredNum;
    }

    public void setWillExpiredNum(int willExpiredNum) {
        this.willExpiredNum = willExpiredNum;
    }
}
