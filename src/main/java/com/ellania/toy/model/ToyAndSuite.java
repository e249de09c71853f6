/*
 * Flat want-list row that holds fields for either kind of entry; type decides which id, toyId or
 * suiteId, the row refers to. hasDoAnim is set only on the client and is never filled from server
 * JSON.
 */
package com.ellania.toy.model;

/**
 * A row of the want list: a toy (type 1) or a suite (type 2).
 */
public class ToyAndSuite extends BaseData {
    public int type;
    public long toyId;
    public long suiteId;
    public String toyName;
    public String name;
    public String image;
    public String ageRange;
    public String depotName;
    public String arrivalDays;
    public String toySize;
    public int toyNum;
    public boolean isSpecialMoney;
    public boolean isRecommend;
    public boolean isHot;
    public boolean isLatest;
    public int rentType;
    public long specialMoney;
    public long unitRent;
    public int rentPeriodType;
    public int sence;
    // client side: the item's animation has run
    public boolean hasDoAnim;
}
