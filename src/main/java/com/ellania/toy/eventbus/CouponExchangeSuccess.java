package com.ellania.toy.eventbus;

/**
 * Description : 优惠券兑换成功
 */

public class CouponExchangeSuccess {
}
