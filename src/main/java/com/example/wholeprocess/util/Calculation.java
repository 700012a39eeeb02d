/*
 * Builds and compares time strings using SimpleDateFormat in the device's default time zone, with
 * a new formatter on every call. The period methods shift a Date with Calendar and return start
 * and end strings in a TwoTimeModel. The difference methods parse two FULL strings into whole
 * minutes and return a DiffModel. The comparison methods compare the raw strings, which is only
 * correct when both use the same zero-padded pattern.
 */
package com.example.wholeprocess.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间计算（时间字符串格式 yyyy-MM-dd HH:mm:ss）
 */
public class Calculation {
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    /**
     * 时间段
     */
    public static class TwoTimeModel {
        public String start;
        public String end;
    }

    /**
     * 时间差：diff 为显示文字，isPositive 为前者不早于后者
     */
    public static class DiffModel {
        /**
         * Stays empty when either time cannot be parsed.
         */
        public String diff = "";
        public boolean isPositive;
    }

    public static String getNowTime() {
        return getNowTimeFormat(FULL);
    }

    public static String getNowTimeFormat(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String getTomorrowTimeFormat(String pattern) {
        // Calendar.add rolls across month and year ends, so the last day of a month is followed by
        // the 1st.
        return new SimpleDateFormat(pattern).format(shift(new Date(), Calendar.DAY_OF_MONTH, 1));
    }

    /**
     * 今天 00:00:00 至 23:59:59
     */
    public static TwoTimeModel getTodayPeriod() {
        return getCertainDatePeriodFormat(getNowTimeFormat("yyyy-MM-dd"), FULL);
    }

    /**
     * 某天（yyyy-MM-dd 开头的时间）00:00:00 至 23:59:59，按 pattern 输出
     */
    public static TwoTimeModel getCertainDatePeriodFormat(String date, String pattern) {
        TwoTimeModel model = new TwoTimeModel();
        try {
            // Only the first 10 characters are parsed, so both a date and a full date-time are
            // accepted. A null or shorter string throws a RuntimeException, which is caught and
            // gives two empty strings.
            Date day = new SimpleDateFormat("yyyy-MM-dd").parse(date.substring(0, 10));
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            model.start = format.format(day);
            // Next midnight minus 1000 ms is 23:59:59 of the same day in local time.
            model.end = format.format(new Date(shift(day, Calendar.DAY_OF_MONTH, 1).getTime() - 1000));
        } catch (ParseException | RuntimeException e) {
            model.start = "";
            model.end = "";
        }
        return model;
    }

    /**
     * 现在前2天至后1天
     */
    public static TwoTimeModel calPeriodNowBefore2After1() {
        Date now = new Date();
        return period(shift(now, Calendar.DAY_OF_MONTH, -2), shift(now, Calendar.DAY_OF_MONTH, 1), FULL);
    }

    /**
     * 现在前后各 hours 小时
     */
    public static TwoTimeModel calPeriodNowByHours(int hours) {
        Date now = new Date();
        return period(shift(now, Calendar.HOUR_OF_DAY, -hours), shift(now, Calendar.HOUR_OF_DAY, hours), FULL);
    }

    /**
     * 现在前后各 hours 小时；hours 是输入框里的文字，不是 int（如数字过大）时按 1 小时
     */
    public static TwoTimeModel calPeriodNowByHours(String hours) {
        int h;
        try {
            // "24" gives 24; text that is not a number, or that is outside the int range, falls
            // back to 1.
            h = Integer.valueOf(hours.trim());
        } catch (NumberFormatException e) {
            h = 1;
        }
        return calPeriodNowByHours(h);
    }

    /**
     * date 前后各 minutes 分钟，按 pattern 输出
     */
    public static TwoTimeModel calPeriodTimeByMinutes(Date date, int minutes, String pattern) {
        return period(shift(date, Calendar.MINUTE, -minutes), shift(date, Calendar.MINUTE, minutes), pattern);
    }

    /**
     * 按 pattern 计算 date2 比 date1 晚几天
     */
    public static long calDateDiff(String date1, String date2, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Rounding the millisecond gap divided by 86400000.0 counts a 23-hour or 25-hour
            // daylight-saving day as 1. A parse failure returns 0, the same as two equal days. A
            // date2 earlier than date1 gives a negative result.
            return Math.round((format.parse(date2).getTime() - format.parse(date1).getTime()) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * time1 - time2，显示为“x天x小时x分”
     */
    public static DiffModel calDateDifferent(String time1, String time2) {
        DiffModel model = new DiffModel();
        Long minutes = minutesBetween(time1, time2);
        if (minutes != null) {
            model.isPositive = minutes >= 0;
            long m = Math.abs(minutes);
            // Example: 1505 minutes gives 1505/1440 = 1 day; 1505%1440 = 65, and 65/60 = 1 hour;
            // 65%60 = 5, so the text is "1天1小时5分". 90 gives "1小时30分", and 1440 gives "1天0小时0分".
            model.diff = (m >= 1440 ? m / 1440 + "天" : "") + (m >= 60 ? m % 1440 / 60 + "小时" : "") + m % 60 + "分";
        }
        return model;
    }

    /**
     * time1 - time2，显示为分钟数
     */
    public static DiffModel calDateDifferentMin(String time1, String time2) {
        DiffModel model = new DiffModel();
        Long minutes = minutesBetween(time1, time2);
        if (minutes != null) {
            model.isPositive = minutes >= 0;
            model.diff = String.valueOf(Math.abs(minutes));
        }
        return model;
    }

    /**
     * str1 不早于 str2
     */
    public static boolean compTimeStr1bigger2(String str1, String str2) {
        // Lexical comparison; a null on either side gives false.
        return str1 != null && str2 != null && str1.compareTo(str2) >= 0;
    }

    /**
     * str1 晚于 str2
     */
    public static boolean compTimeStr1bigger2NotEqual(String str1, String str2) {
        return str1 != null && str2 != null && str1.compareTo(str2) > 0;
    }

    private static Long minutesBetween(String time1, String time2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(FULL);
            // Integer division truncates toward zero, so a gap of 59 seconds gives 0 and a gap of
            // -90 seconds gives -1. A null or badly formed input returns null.
            return (format.parse(time1).getTime() - format.parse(time2).getTime()) / 60000;
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Calendar.getInstance uses the default time zone and locale.
     */
    private static Date shift(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    private static TwoTimeModel period(Date start, Date end, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        TwoTimeModel model = new TwoTimeModel();
        model.start = format.format(start);
        model.end = format.format(end);
        return model;
    }
}
