/*
 * Static helpers that convert date strings, epoch values and the system clock into display text or
 * numbers. Each call builds its own SimpleDateFormat, so no formatter state is shared between
 * calls. Most parsing helpers answer empty or unparseable input with an empty string, zero or the
 * input itself instead of throwing.
 */
package com.lorsanex.xana.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    private static final int ONE_SECOND = 1000;
    private static final int ONE_MINUTE = ONE_SECOND * 60;
    private static final int ONE_HOUR = ONE_MINUTE * 60;
    private static final int ONE_DAY = ONE_HOUR * 24;

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" time into a label based on its distance from now: seconds,
     * minutes or hours ago under a day, days ago plus the clock time under three days, otherwise
     * the bare date. For example, a time 90 seconds ago gives an offset of 90000, which is in the
     * minute range and yields 90000 / 60000 = 1 minute. Empty input or any exception returns an
     * empty string.
     */
    public static String getDayDes(String time) {


        String retime = "";


        if (TextUtils.isEmpty(time)) {
            retime = "";

        } else {
            try {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date t = sdf.parse(time);

                long times = t.getTime();

                //时间差
                long timeOffset = (System.currentTimeMillis() - times);

                //1分钟内
                if (timeOffset < ONE_MINUTE && timeOffset > 0) {
                    // Integer division truncates, so 59,999 ms reads as 59 seconds.
                    retime = (timeOffset / ONE_SECOND) + "秒钟前";
                } else if (timeOffset > ONE_MINUTE && timeOffset < ONE_HOUR) {
                    retime = (timeOffset / ONE_MINUTE) + "分钟前";
                } else if (timeOffset > ONE_HOUR && timeOffset < ONE_DAY) {
                    retime = (timeOffset / ONE_HOUR) + "小时前";
                } else if (timeOffset > ONE_DAY && timeOffset < (ONE_DAY * 3)) {
                    SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");

                    String ti = sdfTime.format(new Date(times));

                    // The offset here is between one and three days, so the quotient is 1 or 2.
                    retime = (timeOffset / ONE_DAY) + "天前 " + ti;
                } else {
                    SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");

                    // Future times, with an offset of zero or less, also land here because every
                    // earlier branch needs a positive offset.
                    retime = sdfShort.format(new Date(times));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return retime;
    }


    /**
     * Parses in the default time zone. Empty or unparseable input returns 0, which callers cannot
     * tell apart from the epoch itself.
     */
    public static long getLongTime(String time) {

        long retime = 0;

        if (!TextUtils.isEmpty(time)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date date = sdf.parse(time);
                retime = date.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return retime;
    }

    /**
     * Only ParseException is caught, so a malformed pattern makes the SimpleDateFormat
     * constructor's IllegalArgumentException reach the caller.
     */
    public static long getLongTime(String time, String simpStr) {

        long retime = 0;

        if (!TextUtils.isEmpty(time)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(simpStr);

                Date date = sdf.parse(time);
                retime = date.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return retime;
    }

    /**
     * 功能：生成日期格式为“yyyy年MM月dd日  HH:mm”
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDateAndTime(String longTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        // longTime must be decimal epoch milliseconds, or Long.parseLong throws
        // NumberFormatException to the caller.
        return format.format(new Date(Long.parseLong(longTime)));
    }

    /**
     * 功能：按给定格式生成当前日期
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDate(String simpStr) {
        SimpleDateFormat format = new SimpleDateFormat(simpStr);
        return format.format(new Timestamp(System.currentTimeMillis()));
    }


    /**
     * Takes epoch seconds as text and appends "000" to get milliseconds, so "1700" becomes 1700000
     * ms. Null, empty and the literal text "null" return an empty string. Non-numeric seconds
     * still make Long.valueOf throw.
     */
    public static String timeStamp2Date(String seconds, String format) {
        String s = "";
        if (seconds != null && !seconds.isEmpty() && !seconds.equals("null")) {
            if (format == null || format.isEmpty()) {
                format = "yyyy-MM-dd HH:mm";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            s = sdf.format(new Date(Long.valueOf(seconds + "000")));
        }
        return s;
    }

    /**
     * Empty input returns an empty string, and so does any exception, whether from a bad number or
     * a bad pattern.
     */
    public static String getDateTime(String simpStr, String longtime) {
        String time = "";
        if (!TextUtils.isEmpty(longtime)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(simpStr);
                time = format.format(new Timestamp(Long.parseLong(longtime)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * If parsing fails, the argument comes back unchanged.
     */
    public static String formateTransfer(String releaseDate) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date = sdf1.parse(releaseDate);
            releaseDate = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return releaseDate;
    }

    /**
     * DateFormat.parse(String) reads from the start and ignores trailing text, so input with
     * seconds also parses. Unparseable input is returned unchanged.
     */
    public static String getDate(String time) {

        String retime = "";

        if (TextUtils.isEmpty(time)) {
            retime = "";

        } else {
            try {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                Date t = sdf.parse(time);

                SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");

                retime = sdfShort.format(t);


            } catch (ParseException e) {
                retime = time;
                e.printStackTrace();
            }
        }

        return retime;
    }


    /**
     * The general form: parse with oriSimpStr and reformat with simpStr. The original text comes
     * back on a parse error.
     */
    public static String getTime(String time, String oriSimpStr, String simpStr) {

        String retime = "";
        if (TextUtils.isEmpty(time)) {
            retime = "";
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(oriSimpStr);
                Date t = sdf.parse(time);
                SimpleDateFormat sdfShort = new SimpleDateFormat(simpStr);
                retime = sdfShort.format(t);
            } catch (ParseException e) {
                retime = time;
                e.printStackTrace();
            }
        }

        return retime;
    }

    public static String getMinuteDate(String time) {

        String retime = "";

        if (TextUtils.isEmpty(time)) {
            retime = "";

        } else {
            try {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date t = sdf.parse(time);

                SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                retime = sdfShort.format(t);


            } catch (ParseException e) {
                retime = time;
                e.printStackTrace();
            }
        }

        return retime;
    }

    /**
     * Splits a dash-separated value into three ints, keeping the defaults 1980, 1, 1 for missing
     * or empty parts, so "7--5" gives {7, 1, 5}. Only three parts fit the array, and each
     * non-empty part must parse as an int.
     */
    public static int[] getDateArray(String dates) {
        String[] datesStrings = dates.split("-");
        int[] intForDates = {1980, 1, 1};
        for (int i = 0; i < datesStrings.length; i++) {
            if (!TextUtils.isEmpty(datesStrings[i])) {
                intForDates[i] = Integer.parseInt(datesStrings[i]);
            }
        }
        return intForDates;
    }

    /**
     * Same scheme with colons and zero defaults, so "12:30" gives {12, 30, 0}.
     */
    public static int[] getTimeArray(String times) {
        String[] timesStrings = times.split(":");
        int[] intForTimes = {0, 0, 0};
        for (int i = 0; i < timesStrings.length; i++) {
            if (!TextUtils.isEmpty(timesStrings[i])) {
                intForTimes[i] = Integer.parseInt(timesStrings[i]);
            }
        }
        return intForTimes;
    }

    /**
     * 功能：获得系统当前日期时间。
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Timestamp(System.currentTimeMillis()));
    }

    public static String getCurrentDate2() {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        return format.format(new Timestamp(System.currentTimeMillis()));
    }


    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Each value appends its day
     * character to the prefix.
     */
    public static String getCurrentWeekday() {

        String way = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

        String result = "星期";

        switch (way) {
            case "1":
                result += "日";
                break;
            case "2":
                result += "一";
                break;
            case "3":
                result += "二";
                break;
            case "4":
                result += "三";
                break;
            case "5":
                result += "四";
                break;
            case "6":
                result += "五";
                break;
            case "7":
                result += "六";
                break;
        }

        return result;

    }

    /**
     * Renders milliseconds as "00:mm:ss" with a fixed leading field and zero-padding below 10. For
     * 125000 ms, m = 2 and s = 5, giving "00:02:05". Minutes are not capped, so 6000000 ms gives
     * "00:100:00".
     */
    public static String getTimeString(int SS) {
        int m = SS / 1000 / 60;
        int s = SS % (1000 * 60) / 1000;
        int i = SS % 1000;
        String result = "00";
        if (m >= 0) {
            // 获取分钟
            if (m >= 10) {
                result = result.concat(":" + m);
            } else {
                result = result.concat(":0" + m);
            }

        }
        if (s >= 0) {
            // 获取秒
            if (s >= 10) {
                result = result.concat(":" + s);
            } else {
                result = result.concat(":0" + s);
            }

        }
        return result;
    }


    /**
     * Returns only the seconds within the current minute, unpadded after a colon, so 65000 ms
     * gives ":5".
     */
    public static String getTimeString2(Long SS) {
        long s = SS % (1000 * 60) / 1000;
        long i = SS % 1000;
        String result = ":" + s;

        return result;
    }


}
