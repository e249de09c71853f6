/*
 * Top-up option record; the client-side isChecked flag marks the option picked in the list.
 */
package com.ellania.toy.model;

/**
 * A balance top-up choice: pay chargeMoney, get returnMoney on top.
 */
public class ChargeMoneyBean extends BaseData {
    public long chargeMoney;
    public long returnMoney;
    public int limitType;
    public int cardType;
    // client side
    public boolean isChecked;
}
