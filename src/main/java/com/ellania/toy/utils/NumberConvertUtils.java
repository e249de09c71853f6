/*
 * Divides a long by a unit (1000 by default) and returns the quotient as text, without a decimal
 * part when the division is exact, optionally followed by a suffix.
 */
package com.ellania.toy.utils;

public class NumberConvertUtils {
    public static String formatDouble(long source) {
        return formatDouble(source, 1000.0);
    }

    public static String formatDouble(long source, String suffix) {
        return formatDouble(source, 1000.0, suffix);
    }

    /**
     * Example with unit 1000: 5000 gives "5", 1500 gives "1.5".
     */
    public static String formatDouble(long source, double unit) {
        double price = (double) source;
        return price % unit == 0 ? String.valueOf((int) (price / unit))
                : String.valueOf(price / unit);
    }

    public static String formatDouble(long source, double unit, String suffix) {
        double price = (double) source;
        return (price % unit == 0 ? String.valueOf((int) (price / unit)) + suffix
                : String.valueOf(price / unit) + suffix);
    }
}
