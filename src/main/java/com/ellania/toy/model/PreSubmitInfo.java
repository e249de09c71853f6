/*
 * Holds the summary shown before an order is submitted: address, delivery choices, coupons, money
 * amounts, rent period, toys and display messages, all as public fields.
 */
package com.ellania.toy.model;

import java.util.ArrayList;

public class PreSubmitInfo extends BaseData {
    public AddressBean address;
    public boolean canOnsite;
    public boolean canPostal;
    public Coupon coupon;
    /**
     * Several amounts are boxed Integer and others are primitive long; Integer fields stay null
     * when absent and unboxing them throws, while long fields default to 0.
     */
    public Integer deliveryDisMakeup;
    public long deliveryDiscount;
    public DeliveryMethods deliveryMethods;
    public Integer deposit;
    public Integer depositDiscount;
    public Integer depositReuse;
    public long depositTime;
    public long depotId;
    public String depotName;
    /**
     * A String, unlike depositTime, which is a long.
     */
    public String endTime;
    public boolean isNewToys;
    public OnsiteDays onsiteDays;
    public Integer otherMoney;
    public Integer payDeliveryMoney;
    public Integer payDeposit;
    public long payMoney;
    public long payOrder;
    public String remindPartyText;
    public Integer rentDisMakeup;
    public Integer rentDiscount;
    public Integer rentMakeup;
    public RentPeriodInfo rentPeriodInfo;
    public long rentRefund;
    public Integer rentReuse;
    public String seqId;
    public Integer serviceFee;
    public Integer totalRent;
    public CreateOrderToysBean toys;

    public String deliveryMsg;
    public String serviceMsg;
    public String serviceFeeMsg;
    public String rentMakeupMsg;
    public String totalRentMsg;
    public String deliveryMakeupMsg;

    public String onsiteDayString;
    public String postalDayString;

    public String refundMsg;
    public String depositReuseMsg;
    public String rentReuseMsg;

    /**
     * Starts as an empty list, so it can be iterated without a null check unless something assigns
     * null.
     */
    public ArrayList<Coupon> couponList = new ArrayList<>();
    public String couponMoneyMsg;

    public boolean showRemindParty;

}
