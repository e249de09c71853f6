package com.ellania.toy.model;

/**
 * @Title This class is the date of delivery information
 */
public class DateInfo {
    /**
     * All fields are set by the constructor but stay public and mutable.
     */
    public String dateString;
    public int timeCount;
    public long timeMillis;

    public DateInfo(String dateString, int timeCount, long timeMillis) {
        this.dateString = dateString;
        this.timeCount = timeCount;
        this.timeMillis = timeMillis;
    }
}
