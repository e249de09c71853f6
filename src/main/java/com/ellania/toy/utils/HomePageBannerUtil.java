/*
 * Keeps the home page banner's cached data, display window and show quotas in the Pref store named
 * by HOME_PAGE_CACHE_PREF, and decides in shouldShow whether the banner may appear now. Callers
 * set the window with setStartTime and setEndTime and the quotas with setPeriod. shouldShow reads
 * these along with its own counters and period start times, which it resets, advances and
 * increments on each call. The class itself holds no state; every accessor goes back to the store.
 */
package com.ellania.toy.utils;

import android.util.Log;

public class HomePageBannerUtil {
    private static final String HOME_PAGE_CACHE_PREF = "home_page_cache_pref";
    private static final String BANNER_CACHE = "banner_cache";
    private static final String CACHE_FILE_NAME = "cache_file_name";
    private static final String BANNER_START_TIME = "banner_start_time";
    private static final String BANNER_END_TIME = "banner_end_time";
    private static final String SHOW_PERIOD = "show_period";
    private static final String SHOW_NUM = "show_num";
    private static final String UNIT_SHOW_PERIOD = "unit_show_period";
    private static final String UNIT_SHOW_NUM = "unit_show_num";

    /**
     * Counter and period-start keys that shouldShow maintains, kept apart from the quota keys
     * written by setPeriod.
     */
    private static final String CURRENT_UNIT_SHOW_NUM = "current_unit_show_num";
    private static final String CURRENT_SHOW_NUM = "current_show_num";
    private static final String PERIOD_START_TIME = "period_start_time";
    private static final String UNIT_PERIOD_START_NUM = "unit_period_start_num";
    //cache type
    private static final String BANNER_TYPE = "banner_type";
    private static final String BANNER_ID = "banner_id";

    /**
     * Reads the same key as getCacheBannerData; an empty string means nothing has been cached.
     */
    public static String getBanner() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getString(BANNER_CACHE, "");
    }

    public static void cacheBannerData(String bannerCache) {
        Pref.get(HOME_PAGE_CACHE_PREF).put(BANNER_CACHE, bannerCache);
    }

    public static String getCacheBannerData() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getString(BANNER_CACHE, "");
    }

    /**
     * Wipes every key of the store at once, including the counters and period start times used by
     * shouldShow, which therefore start over.
     */
    public static void clear() {
        Pref.get(HOME_PAGE_CACHE_PREF).clear();
    }

    public static int getBannerType() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getInt(BANNER_TYPE, -1);
    }

    public static void setBannerType(int bannerType) {
        Pref.get(HOME_PAGE_CACHE_PREF).put(BANNER_TYPE, bannerType);
    }

    public static String getBannerName() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getString(CACHE_FILE_NAME, "");
    }

    public static void setBannerName(String bannerName) {
        Pref.get(HOME_PAGE_CACHE_PREF).put(CACHE_FILE_NAME, bannerName);
    }

    public static long getBannerID() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getLong(BANNER_ID, -1);
    }

    public static void setBannerID(long bannerID) {
        Pref.get(HOME_PAGE_CACHE_PREF).put(BANNER_ID, bannerID);
    }

    public static long getStartTime() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getLong(BANNER_START_TIME, -1);
    }

    public static void setStartTime(long startTime) {
        Pref.get(HOME_PAGE_CACHE_PREF).put(BANNER_START_TIME, startTime);
    }

    /**
     * The end time defaults to -1, so until setEndTime is called the check currentTime <=
     * getEndTime() fails and shouldShow always returns false.
     */
    public static long getEndTime() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getLong(BANNER_END_TIME, -1);
    }

    public static void setEndTime(long endTime) {
        Pref.get(HOME_PAGE_CACHE_PREF).put(BANNER_END_TIME, endTime);
    }


    /**
     * The two periods are in hours, since shouldShow multiplies them by 60*60*1000, and the two
     * nums are show caps per period; the current counters are not reset here.
     */
    public static void setPeriod(long showPeriod, long showNum, long unitShowPeriod, long unitShowNum) {
        Pref.get(HOME_PAGE_CACHE_PREF).put(SHOW_PERIOD, showPeriod);
        Pref.get(HOME_PAGE_CACHE_PREF).put(SHOW_NUM, showNum);
        Pref.get(HOME_PAGE_CACHE_PREF).put(UNIT_SHOW_PERIOD, unitShowPeriod);
        Pref.get(HOME_PAGE_CACHE_PREF).put(UNIT_SHOW_NUM, unitShowNum);
    }

    /**
     * Quota getters default to 0: a zero period makes shouldShow return false, and a zero cap
     * never has a count below it.
     */
    public static long getShowPeriod() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getLong(SHOW_PERIOD, 0);
    }

    public static long getShowNum() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getLong(SHOW_NUM, 0);
    }

    public static long getUnitShowPeriod() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getLong(UNIT_SHOW_PERIOD, 0);
    }

    public static long getUnitShowNum() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getLong(UNIT_SHOW_NUM, 0);
    }

    public static long getCurrentUnitShowNum() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getLong(CURRENT_UNIT_SHOW_NUM, 0);
    }

    public static void setCurrentUnitShowNum(long currentUnitShowNum) {
        Pref.get(HOME_PAGE_CACHE_PREF).put(CURRENT_UNIT_SHOW_NUM, currentUnitShowNum);
    }

    public static long getCurrentShowNum() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getLong(CURRENT_SHOW_NUM, 0);
    }

    public static void setCurrentShowNum(long currentShowNum) {
        Pref.get(HOME_PAGE_CACHE_PREF).put(CURRENT_SHOW_NUM, currentShowNum);
    }

    public static long getPeriodStartTime() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getLong(PERIOD_START_TIME, 0);
    }

    public static void setPeriodStartTime(long periodStartTime) {
        Pref.get(HOME_PAGE_CACHE_PREF).put(PERIOD_START_TIME, periodStartTime);
    }

    public static long getUnitPeriodStartTime() {
        return Pref.get(HOME_PAGE_CACHE_PREF).getLong(UNIT_PERIOD_START_NUM, 0);
    }

    public static void setUnitPeriodStartTime(long unitPeriodStartTime) {
        Pref.get(HOME_PAGE_CACHE_PREF).put(UNIT_PERIOD_START_NUM, unitPeriodStartTime);
    }

    public static boolean shouldShow() {
        long currentTime = System.currentTimeMillis();
        try {
            Log.e("", getShowPeriod() + " " + getShowNum() + " : " + getUnitShowPeriod() + " : " + getUnitShowNum());
            Log.e("大时间差", (currentTime - getPeriodStartTime()) + "");
            Log.e("小时间差", (currentTime - getUnitPeriodStartTime()) + "");
            // Once a whole period has passed since its start, the long division is at least 1 and
            // the count restarts. With a period of 0 the divisor is 0, ArithmeticException is
            // thrown and the catch returns false.
            if ((currentTime - getPeriodStartTime()) / (getShowPeriod() * 60 * 60 * 1000) >= 1) {
                setCurrentShowNum(0);
            }
            if ((currentTime - getUnitPeriodStartTime()) / (getUnitShowPeriod() * 60 * 60 * 1000) >= 1) {
                setCurrentUnitShowNum(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The new period starts at the current time, not at the old start plus one period. With a
        // start of 0 (never set), the first call restarts both periods at now.
        if (currentTime - getPeriodStartTime() >= getShowPeriod() * 60 * 60 * 1000) {
            setPeriodStartTime(currentTime);
        }
        if (currentTime - getUnitPeriodStartTime() >= getUnitShowPeriod() * 60 * 60 * 1000) {
            setUnitPeriodStartTime(currentTime);
        }
        // Example with showNum 3 per 24 h and unitShowNum 1 per 1 h. The first call in the window
        // resets both counts, shows, and raises them to 1 and 1. A call ten minutes later fails on
        // the unit cap. A call an hour later resets only the unit count, so it shows and leaves
        // the counts at 2 and 1.
        if (currentTime >= getStartTime() &&
                currentTime <= getEndTime() &&
                getCurrentShowNum() < getShowNum() &&
                getCurrentUnitShowNum() < getUnitShowNum()) {
            // Counters rise only on a true result, so a refused call uses no quota.
            setCurrentUnitShowNum(getCurrentUnitShowNum() + 1);
            setCurrentShowNum(getCurrentShowNum() + 1);
            Log.e("unit show", "" + getCurrentUnitShowNum());
            Log.e(" show", "" + getCurrentShowNum());
            return true;
        } else {
            Log.e("unit show", "" + getCurrentUnitShowNum());
            Log.e(" show", "" + getCurrentShowNum());
            return false;
        }
    }
}
