/*
 * Member status payload for one user: profile text, activation, expiry and run-out flags, rental
 * counters, button text and current orders.
 */
package com.ellania.toy.model;

import java.util.List;

public class MemberInfo extends BaseData {

    public String userName;
    public String avatar;
    public String descText;
    public String cityName;
    public boolean isActivated;
    public boolean canChange;
    public boolean canExchange;
    public String activateMsg;
    public long expireTime;//会员到期时间
    public boolean isRunOut;
    public int remainNum;
    public boolean isExpire;
    public int tcSelectToyNum;//换货箱数量
    public boolean isInRent;
    public int usedTimes;//已经租赁的次数
    public String btnText;
    public String snippet;
    /**
     * Unlike in MemberDetail, this Order is the full package-level order class.
     */
    public List<Order> orders;//当前租赁的订单
    //收获箱活动id与需标题
    public long arId;
    public String arTitle;
}
