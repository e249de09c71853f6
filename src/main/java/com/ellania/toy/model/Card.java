/*
 * Field-only record of a purchasable card with its prices, validity and rent allowance, filled
 * from server JSON.
 */
package com.ellania.toy.model;

/**
 * A times card (member card) that can be bought.
 */
public class Card extends BaseData {
    public int tcType;
    public int validityPeriod;
    public String cardName;
    public boolean isActivity;
    public long activityPrice;
    public long realPrice;
    public long disPlayPrice;
    public long payMoney;
    public long btType;
    public int maxRentTimes;
}
