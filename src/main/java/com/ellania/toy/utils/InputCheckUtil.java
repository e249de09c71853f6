/*
 * Validates typed input; at present only mobile numbers, by pattern.
 */
package com.ellania.toy.utils;

import android.text.TextUtils;

/**
 * Checks of what users type.
 */
public class InputCheckUtil {

    /**
     * A mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        // matches requires the whole string to fit the pattern, so a 12-digit number fails.
        return !TextUtils.isEmpty(phone) && phone.matches("1\\d{10}");
    }
}
