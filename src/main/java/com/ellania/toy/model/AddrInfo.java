/*
 * Carries the address returned when paying an order, plus delivery fee figures; toString joins
 * consignee, phone and full address with '$' through FORMAT.
 */
package com.ellania.toy.model;

/**
 * 订单充值获取地址的结果
 */
public class AddrInfo extends BaseData {

    /**
     * 收件人信息格式化 toString 之后的格式化串
     */
    public static final String FORMAT = "%s$%s$%s";
    public String addressConsignee;
    public String consigneePhone;
    public long addressId;
    public String addressTotal;
    public long unitDeliveryMoney;
    public long deliverMoney; // 总快递费
    public long deliveryMoneyCount;
    public long freeDeliverMoneyLimit; // 免费快递限制

    @Override
    public String toString() {
        // A null field prints as "null", so name "A", phone null and address "B" give "A$null$B".
        return String.format(FORMAT, addressConsignee, consigneePhone, addressTotal);
    }

}
