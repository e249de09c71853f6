/*
 * Rent time units with their Chinese label, looked up by ordinal, so WEEK is 0 and DAY is 3.
 */
package com.ellania.toy.enumHome;

/**
 * 租赁时间   周、月、年
 */
public enum RentUnitType {

    WEEK("周"),
    MONTH("月"),
    YEAR("年"),
    DAY("天"), ;

    private String rentUnit;

    private RentUnitType(String rentUnit) {
        this.rentUnit = rentUnit;
    }

    public static RentUnitType getRentUnitType(int index) {
        return (index < 0 || index >= RentUnitType.values().length) ? null : RentUnitType.values()[index];
    }

    /**
     * An index outside 0 to 3 makes getRentUnitType return null, and reading rentUnit from it then
     * throws NullPointerException.
     */
    public static String getType(int index) {
        return getRentUnitType(index).rentUnit;
    }

}
