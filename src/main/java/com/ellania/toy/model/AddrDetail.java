/*
 * Holds one address record: consignee name and phone, its id, region ids, and full and detailed
 * address text.
 */
package com.ellania.toy.model;

public class AddrDetail extends BaseData {
    public String addressConsignee;
    public String consigneePhone;
    public long addressId;
    public long provinceId;
    public long cityId;
    public long districtId;
    public String addressTotal;
    public String addressDetail; // 小区楼号等详细信息

}
