/*
 * Returns a message rather than a boolean, so callers can toast the result directly and treat any
 * non-empty result as a failure.
 */
package com.ellania.toy.helper;

import android.text.TextUtils;

/**
 * The password rule of register and reset: 6 to 16 characters.
 */
public class PasswordHelper {

    /**
     * @return "" when the password is fine, else what is wrong with it
     */
    public static String checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return "请输入密码";
        }
        // Both bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail; the length counts
        // Java chars.
        if (password.length() < 6 || password.length() > 16) {
            return "密码长度应为6-16位";
        }
        return "";
    }
}
