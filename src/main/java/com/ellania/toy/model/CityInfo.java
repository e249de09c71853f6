/*
 * Minimal city record with a numeric id and a display name.
 */
package com.ellania.toy.model;

public class CityInfo extends BaseData {
    public long cityId;
    public String cityName;
}
