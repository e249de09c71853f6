/*
 * Pairs a province's numeric id with its display name.
 */
package com.ellania.toy.model;

public class ProvinceInfo extends BaseData {
    public long provinceId;
    public String provinceName;
}
