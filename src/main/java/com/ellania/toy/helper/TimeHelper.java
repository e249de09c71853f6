/*
 * Date arithmetic and formatting for rental orders. It builds lists of selectable days, each set
 * to local midnight and skipping Sundays, derives a return time from a rental unit and period, and
 * turns timestamps into relative or absolute text. Day stepping adds multiples of 24 hours to
 * today's midnight instead of using Calendar.add. Every string goes through formatTime with
 * Locale.CHINA. All methods are static and several read the current clock, so their results depend
 * on the moment of the call.
 */
package com.ellania.toy.helper;

import com.ellania.toy.R;
import com.ellania.toy.enumHome.RentUnitType;
import com.ellania.toy.model.DateInfo;
import com.ellania.toy.utils.ResUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeHelper {
    /**
     * Millisecond sizes of an hour and a minute, used as the bucket limits in getReadableTime.
     */
    private static final long hour = 3600 * 1000;
    private static final long minute = 60 * 1000;
    /**
     * One day in milliseconds; the private field day holds the same value and is the one the
     * methods here use.
     */
    public static final long DAY = 1000 * 3600 * 24;
    public static final String DATE_FORMAT = "yyyy/MM/dd(E)";

    public static final String BALANCE_DETAIL_DATE_FORMAT = "yyyy/MM/dd";
    /**
     * 预约取货时间
     */
    public static final String PICK_TIME_FORMAT = DATE_FORMAT + "取货";
    /**
     * 退/续还时间
     */
    public static final String RETURN_TIME_FORMAT = "yy年MM月dd日前可返还";
    /**
     * 退/续还时间
     */
    public static final String ORDER_DETAIL_RETURN_TIME_FORMAT = "预计MM月dd日前可返还";

    /**
     * 订单详情的租赁到期时间
     */
    public static final String Rent_Expiration_Date = "(yyyy/MM/dd到期)";

    private static final long day = 1000 * 3600 * 24;

    /**
     * Extra days getReturnTime adds beyond the rental period and its one leading day.
     */
    private static final int DAY_COUNT = 3;

    public final static String NORMAL_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public final static String[] TIME = {
            "08:00-12:00",
            "12:00-16:00",
            "16:00-20:00"
    };

    /**
     * 回收日期列表，截止到返还日，跳过周日
     */
    public static List<DateInfo> getRecycleTimeList(long returnTimeMillis) {
        // Every loop entry is a local midnight with DateInfo tag 3. The hour check below may first
        // add today with tag 2 or 1. The list runs up to and including the return day.
        Calendar returnDay = Calendar.getInstance();
        returnDay.setTimeInMillis(returnTimeMillis);

        List<DateInfo> dateInfoList = new ArrayList<>();
        Calendar rightNow = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        // Truncated to today's midnight; rightNow keeps the real clock only for the hour test and
        // is then reused as the loop cursor.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long rightNowMillis = calendar.getTimeInMillis();
        int i;
        // The current hour picks where the list starts. Before 02:00, i is 0, so the loop itself
        // handles today. From 02:00 to 05:59 today is added with tag 2, from 06:00 to 09:59 with
        // tag 1, and from 10:00 on today is left out. In those last three cases the loop starts at
        // tomorrow.
        if (rightNow.get(Calendar.HOUR_OF_DAY) < 2) {
            i = 0;
        } else if (rightNow.get(Calendar.HOUR_OF_DAY) < 6) {
            dateInfoList.add(new DateInfo(formatTime(rightNowMillis, DATE_FORMAT), 2, rightNowMillis));
            i = 1;
        } else if (rightNow.get(Calendar.HOUR_OF_DAY) < 10) {
            dateInfoList.add(new DateInfo(formatTime(rightNowMillis, DATE_FORMAT), 1, rightNowMillis));
            i = 1;
        } else {
            i = 1;
        }

        // Day-of-week 1 is Sunday. When the return day is a Sunday the bound moves one day later,
        // so the loop skips that Sunday and adds the following Monday instead, ending there.
        if (returnDay.get(Calendar.DAY_OF_WEEK) == 1) {
            while (rightNow.get(Calendar.YEAR) < returnDay.get(Calendar.YEAR)
                    || rightNow.get(Calendar.YEAR) == returnDay.get(Calendar.YEAR)
                    && rightNow.get(Calendar.DAY_OF_YEAR) < returnDay.get(Calendar.DAY_OF_YEAR) + 1) {
                // The condition is tested against the previously added date, so the last date
                // added is the first one that reaches the bound. Example: today D, return day D+2
                // (not a Sunday), i = 1. D+1 is added, then D+2, then D+2 < D+2 fails, so the
                // return day is included.
                long time = rightNowMillis + day * i;
                rightNow.setTimeInMillis(time);
                if(rightNow.get(Calendar.DAY_OF_WEEK) != 1) {
                    dateInfoList.add(new DateInfo(formatTime(time, DATE_FORMAT), 3, time));
                }
                i++;
            }
        } else {
            // If the return day is today or earlier the loop never runs, and only an entry from
            // the hour check can be returned.
            while (rightNow.get(Calendar.YEAR) < returnDay.get(Calendar.YEAR)
                    || rightNow.get(Calendar.YEAR) == returnDay.get(Calendar.YEAR)
                    && rightNow.get(Calendar.DAY_OF_YEAR) < returnDay.get(Calendar.DAY_OF_YEAR)) {
                long time = rightNowMillis + day * i;
                rightNow.setTimeInMillis(time);
                if(rightNow.get(Calendar.DAY_OF_WEEK) != 1) {
                    dateInfoList.add(new DateInfo(formatTime(time, DATE_FORMAT), 3, time));
                }
                i++;
            }
        }
        return dateInfoList;
    }

    /**
     * 送货日期列表，跳过周日
     */
    public static List<DateInfo> getDeliverTimeList() {
        List<DateInfo> dateInfoList = new ArrayList<>();
        Calendar rightNow = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long rightNowMillis = calendar.getTimeInMillis();
        int i;
        if (rightNow.get(Calendar.HOUR_OF_DAY) < 2) {
            i = 0;
        } else if (rightNow.get(Calendar.HOUR_OF_DAY) < 6) {
            dateInfoList.add(new DateInfo(formatTime(rightNowMillis, DATE_FORMAT), 2, rightNowMillis));
            i = 1;
        } else if (rightNow.get(Calendar.HOUR_OF_DAY) < 10) {
            dateInfoList.add(new DateInfo(formatTime(rightNowMillis, DATE_FORMAT), 1, rightNowMillis));
            i = 1;
        } else {
            i = 1;
        }
        // Same start rules as getRecycleTimeList but with no end date; it fills until three
        // entries exist. Example: Saturday at 07:00 gives Saturday (tag 1), skips Sunday, then
        // adds Monday and Tuesday.
        while (dateInfoList.size() < 3) {
            long time = rightNowMillis + day * i;
            rightNow.setTimeInMillis(time);
            if(rightNow.get(Calendar.DAY_OF_WEEK) != 1) {
                dateInfoList.add(new DateInfo(formatTime(time, DATE_FORMAT), 3, time));
            }
            i++;
        }
        return dateInfoList;
    }

    public static long getReturnTime(RentUnitType mRentUnit, int mRentPeriod, long deliveryTime) {
        long returnTimeMillis = 0;
        // Months count as 30 days and years as 365. Example: WEEK with period 2 gives 1 + 14 + 3 =
        // 18 days after deliveryTime. A null mRentUnit makes the switch throw
        // NullPointerException.
        switch (mRentUnit) {
            case WEEK:
                returnTimeMillis = day * (1 + mRentPeriod * 7 + DAY_COUNT);
                break;
            case MONTH:
                returnTimeMillis = day * (1 + mRentPeriod * 30 + DAY_COUNT);
                break;
            case YEAR:
                returnTimeMillis = day * (1 + mRentPeriod * 365 + DAY_COUNT);
                break;
            case DAY:
                returnTimeMillis = day * (1 + mRentPeriod + DAY_COUNT);
                break;
        }
        return deliveryTime + returnTimeMillis;
    }

    /**
     * 超过返还的具体日期
     * @param millis
     */
    public static String getReturnTimeString(long millis) {
        Calendar deliverTime = Calendar.getInstance();
        deliverTime.setTimeInMillis(millis);
        // Only millis is used; the output is the date plus weekday from DATE_FORMAT.
        return TimeHelper.formatTime(millis, DATE_FORMAT);
    }

    public static String getReadableTime(long time) {
        // A time in the future gives a negative difference, which lands in the first bucket.
        long timeDiff = System.currentTimeMillis() - time;

        String timeShown;
        // Integer division floors each count: 90 minutes shows as 1 hour and 47 hours as 1 day.
        // From 30 days on, an absolute month-day time is shown instead.
        if (timeDiff < minute) {
            timeShown = ResUtil.getString(R.string.just_now);
        } else if (timeDiff < hour) {
            timeShown = ResUtil.getString(R.string.minutes_ago, timeDiff / minute);
        } else if (timeDiff < day) {
            timeShown = ResUtil.getString(R.string.hours_ago, timeDiff / hour);
        } else if (timeDiff < (30 * day)) {
            timeShown = ResUtil.getString(R.string.days_ago, timeDiff / day);
        } else {
            timeShown = formatTime(time, "MM-dd HH:mm");
        }

        return timeShown;
    }

    public static String formatTime(long millis, String format) {
        // A new formatter is built per call, so no SimpleDateFormat instance is shared between
        // callers. Locale.CHINA sets the weekday text for the E pattern, and
        // DateFormat.format(Object) takes the long as a Number of epoch milliseconds.
        SimpleDateFormat mdhm = new SimpleDateFormat(format, Locale.CHINA);
        return mdhm.format(millis);
    }

    public static String getExpireTime(long time) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(Calendar.HOUR_OF_DAY, 0);
        rightNow.set(Calendar.MINUTE, 0);
        rightNow.set(Calendar.SECOND, 0);
        rightNow.set(Calendar.MILLISECOND, 0);
        // Whole days from today's midnight to time, truncated toward zero. Tomorrow at 15:00 is
        // 1.625 days and shows as 1, and any time earlier today gives 0.
        return ResUtil.getString(R.string.input_day, (time - rightNow.getTimeInMillis()) / TimeHelper.DAY);
                
    }
    public static String getBabyTime(long time) {
        Calendar babyBirthday = Calendar.getInstance();
        babyBirthday.setTime(new Date(time));
        int age;
        Calendar rightNow = Calendar.getInstance();
        int month;
        int year;
        // Only month and year are compared; the day of month is ignored. When the current month
        // index is below the birth month, a year is borrowed. Born in November (10), now March (2)
        // two calendar years later: month = 2 - 10 + 12 = 4 and year = 1, shown as one year four
        // months.
        if (rightNow.get(Calendar.MONTH) - babyBirthday.get(Calendar.MONTH) < 0) {
             month = (rightNow.get(Calendar.MONTH) - babyBirthday.get(Calendar.MONTH) + 12);
             year = rightNow.get(Calendar.YEAR) - babyBirthday.get(Calendar.YEAR) - 1;
        } else {
             month = rightNow.get(Calendar.MONTH) - babyBirthday.get(Calendar.MONTH);
             year = rightNow.get(Calendar.YEAR) - babyBirthday.get(Calendar.YEAR);
        }
        // Year 0 with month 0 gives the under-one-month text.
        if (year <= 0) {
            if (month != 0) {
                age = month;
                return age + "个月";
            }
            return "未满一月";
        } else {
            if (month != 0) {
                return year + "岁" + month + "个月";
            }
            return year + "岁";
        }
    }
}
