/*
 * Pairs a district id with its name.
 */
package com.ellania.toy.model;

public class DistrictInfo extends BaseData {
    public long districtId;
    public String districtName;
}
