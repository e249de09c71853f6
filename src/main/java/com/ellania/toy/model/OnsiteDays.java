/*
 * Holds a list of selectable days and one default day, each with week text, date parts and a
 * timestamp.
 */
package com.ellania.toy.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OnsiteDays {
    public class Days {
        public String week;//周
        public int day;//天数
        public long timestamp;//时间戳
        public String dateWeekString;//日期+星期字符
        public int month;
        public int year;
    }

    public List<Days> days;
    /**
     * Gson reads the JSON key default into this field, since default is a reserved word in Java.
     */
    @SerializedName("default")
    public Days defaultX;
}
