/*
 * Maps times-card product codes to constants with a display name. getTimeCardType finds a constant
 * by its code and falls back to DEFAULT, whose code is 0.
 */
package com.ellania.toy.enumHome;

public enum TimesCardType {
    DEFAULT(0, "未知"),
    THREE_MONTH(100030303, "三月三次"),
    HARF_YEAR_SIX(100030606, "半年六次"),
    HARF_YEAR_NINE(100030609, "半年九次"),
    ONE_YEAR_TWELVE(100031212, "一年十二次"),
    ONE_YEAR_EIGHTEEN(100031218, "一年十八次"),
    TWO_YEAR_TWENTY_FOUR(100032424, "两年二十四次"),
    TWO_YEAR_THIRTY_SIX(100032436,"两年三十六次"),
    UPGRADE_THREE(199000003,"三次升级包"),
    UPGRADE_SIX(199000006,"六次升级包"),
    UPGRADE_TWELVE(199000012,"十二次升级包");

    /**
     * The constructor takes an int and widens it into this long, so every code here lies within
     * int range even though lookups take a long.
     */
    private long type;
    private String name;

    private TimesCardType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public long getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares the long argument with each stored code. For example, 100030303 returns
     * THREE_MONTH, and any unlisted value returns DEFAULT.
     */
    public static TimesCardType getTimeCardType(long type){
        for (final TimesCardType timesCardType : TimesCardType.values()) {
            if (timesCardType.type == type) {
                return timesCardType;
            }
        }
        return DEFAULT;

    }
}
