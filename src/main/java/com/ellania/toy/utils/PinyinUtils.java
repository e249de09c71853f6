/*
 * Maps a string to an index label: its first character, uppercased, when that is an ASCII letter,
 * otherwise one of two fixed labels.
 */
package com.ellania.toy.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinyinUtils {


    public PinyinUtils() {
        super();
    }

    public static String getFirstLetter(String zhongWen) {
        String result = "定位";
        if (TextUtils.isEmpty(zhongWen))
            return result;
        else
            result = zhongWen.substring(0, 1);
        //正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(result).matches()) {
            return result.toUpperCase();
        } else {
            // A leading "1" yields the second label; a "0", any other character, or empty or null
            // input yields the first. For example, "beijing" gives "B".
            if ("0".equals(result)) {
                return "定位";
            } else if ("1".equals(result)) {
                return "热门";
            } else {
                return "定位";
            }
        }
    }
}
