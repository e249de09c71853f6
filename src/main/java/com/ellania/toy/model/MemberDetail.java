/*
 * Member detail payload: orders, cards, MrRight entries, validity text, expiry and activation
 * times, coupon money and a rent limit.
 */
package com.ellania.toy.model;

import java.util.List;

public class MemberDetail extends BaseData {
    public List<Order> orders;
    public List<Card> cards;
    public List<MrRight> mrRight;
    public String validPeriod;
    public long expireTime;//会员到期时间
    public long activateTime;//激活会员时间
    public long couponMoney;
    public int maxRentTimes;
    public boolean isActivated;

    /**
     * This nested Order hides the package Order class inside MemberDetail, so the orders list
     * above holds these three-field records.
     */
    public static class Order {
        public long money;
        public long time;
        public String validityPeriod;
    }
}
