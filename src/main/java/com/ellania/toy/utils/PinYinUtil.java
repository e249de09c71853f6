/*
 * Builds the sort keys of contact names as upper-case pinyin, putting a "#" in front of keys that
 * don't start with A to Z.
 */
package com.ellania.toy.utils;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * Pinyin of names, for sorting contacts.
 */
public class PinYinUtil {

    /**
     * The name in upper-case pinyin without spaces ("张三" gives "ZHANGSAN"). A name that does not
     * then start with a letter gets a "#" in front, so it sorts after the others. Chinese is
     * turned into pinyin from Android 10 on; earlier systems keep the characters.
     */
    public static String getPinyinToUpperCase(String name) {
        String pinyin = name == null ? "" : name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Han-Latin gives pinyin with tone marks, and Latin-ASCII then folds them into plain
            // letters.
            pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(pinyin);
        }
        pinyin = pinyin.replace(" ", "").toUpperCase(Locale.US);
        // "3D" becomes "#3D"; an empty or null name gives just "#".
        if (pinyin.length() == 0 || pinyin.charAt(0) < 'A' || pinyin.charAt(0) > 'Z') {
            pinyin = "#" + pinyin;
        }
        return pinyin;
    }
}
