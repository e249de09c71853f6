/*
 * Describes one suite in a listing: age range, depot, discount price, image, name, rent period
 * type, id, tag, an int sw and a unit rent.
 */
package com.ellania.toy.model;

public class Suite extends BaseData {
    public String ageRange;
    public String depotName;
    public long disPrice;
    public String image;
    public String name;
    public int rentPeriodType;
    public long suiteId;
    public int sw;
    public String tag;
    public long unitRent;
}
