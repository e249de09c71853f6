/*
 * Cart model holding three toy lists plus header values such as depotName, deliverMoneyMsg and
 * rentTotalCount, all filled from server JSON.
 */
package com.ellania.toy.model;

import java.util.ArrayList;

/**
 * The shopping cart: toys in stock, toys out of stock, toys of another depot.
 */
public class CartInfo extends BaseData {
    public ArrayList<Toy> hsToyList;
    public ArrayList<Toy> nhsToyList;
    public ArrayList<Toy> neToyList;
    public int rentPeriodType;
    public String deliverMoneyMsg;
    public String depotName;
    public int rentTotalCount;
}
