/*
 * Maps a stored rent-period index to a unit and its Chinese label by ordinal.
 */
package com.ellania.toy.model;

/**
 * 租期类型
 */
public enum RentUnitType {
    WEEK("周"), MONTH("月"), YEAR("年"), DAY("天"),;

    private String rentUnit;

    private RentUnitType(String rentUnit) {
        this.rentUnit = rentUnit;
    }

    public static RentUnitType getRentUnitType(int index) {
        RentUnitType type = null;
        if (index >= 0 && index < values().length) {
            type = values()[index];
        }
        return type;
    }

    public static String getType(int index) {
        // An index outside 0 to 3 makes getRentUnitType return null, so this access throws
        // NullPointerException.
        return getRentUnitType(index).rentUnit;
    }

}
