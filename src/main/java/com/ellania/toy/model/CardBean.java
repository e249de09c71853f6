/*
 * Field-only card record for the home feed; unlike Card, its activityPrice is a double and it
 * carries a cardImage.
 */
package com.ellania.toy.model;

/**
 * A member card shown on the home feed.
 */
public class CardBean extends BaseData {
    public long btType;
    public int maxRentTimes;
    public boolean isActivity;
    public double activityPrice;
    public long realPrice;
    public long disPlayPrice;
    public String cardImage;
    public int tcType;
    public int validityPeriod;
}
