/*
 * Static date and time helpers built on SimpleDateFormat with the device's default time zone and
 * locale. Most take epoch seconds; convertTimeToFormat and timeStampToStr also accept
 * milliseconds, telling them apart by digit count. The helpers cover relative age labels,
 * formatting and parsing stamps, month boundaries and an age string.
 */
package com.calritia.pudding.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataUtils {

    /**
     * 获取 刚刚，n分钟前，n小时前，n天前 时间样式，超过10天返回日期
     *
     * @param timeStamp 时间戳 (秒或毫秒)
     * @return
     */
    public static String convertTimeToFormat(long timeStamp) {
        String times = timeStamp + "";
        long time;
        // Eleven or more digits are treated as milliseconds: 1700000000 (10 digits) stays as
        // seconds, while 1700000000000 (13 digits) is divided by 1000.
        if (times.length() >= 11) {
            time = Long.parseLong(times) / 1000;
        } else {
            time = timeStamp;
        }
        long cur = System.currentTimeMillis() / 1000;

        long dur = cur - time;

        // For example, dur 150 gives 150 / 60 = 2 minutes and dur 7200 gives 2 hours; dur of
        // 864000 (10 days) or more, or a negative dur, falls through to a full date.
        if (dur < 60 && dur >= 0) {
            return "刚刚";
        } else if (dur >= 60 && dur < 3600) {
            return (dur / 60) + "分钟前";
        } else if (dur >= 3600 && dur < 86400) {
            return (dur / 3600) + "小时前";
        } else if (dur >= 86400 && dur < 864000) {
            // 3600 * 24 = 86400 seconds per day, so dur 200000 gives 2 days.
            long l = dur / 3600 / 24;
            return l + "天前";
        } else {
            return timeStampToStr(time);
        }
    }

    /**
     * 将时间戳转为字符串
     *
     * @param timeStamp
     * @return
     */
    public static String timeStampToStr(long timeStamp) {
        long time;
        String times = String.valueOf(timeStamp);
        if (times.length() >= 11) {
            time = Long.parseLong(times) / 1000;
        } else {
            time = timeStamp;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Converted back to milliseconds; the 1000L keeps the product in long arithmetic.
        String date = sdf.format(new Date(time * 1000L));
        return date;
    }

    /**
     * 将字符串转为时间戳
     *
     * @param dataFormat 日期格式
     * @param dateText   日期文本
     * @return 时间戳 (秒)
     * @throws ParseException
     */
    public static String dateToStamp(String dataFormat, String dateText) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dataFormat);
        Date date = simpleDateFormat.parse(dateText);
        // Returns seconds as a decimal string; fields the format lacks take SimpleDateFormat
        // defaults, so "yyyy-MM-dd" yields local midnight of that day.
        String res = String.valueOf(simpleDateFormat.parse(simpleDateFormat.format(date)).getTime() / 1000);

        return res;
    }

    /**
     * @param dataFormat 目标日期格式
     * @param stamp      时间戳 (秒)
     * @return 日期文本
     */
    public static String stampToDate(String dataFormat, String stamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dataFormat);
        // The stamp must be numeric seconds; any other text makes parseLong throw
        // NumberFormatException.
        long lt = Long.parseLong(stamp) * 1000;
        Date date = new Date(lt);
        String res = simpleDateFormat.format(date);

        return res;
    }

    public static String getStrTime(String dataFormat, String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);

        long lcc_time = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000));

        return re_StrTime;
    }

    /*
     * 将时间戳转换成格式化的时间
     */
    public static String formatData(String dataFormat, long timeStamp) {
        // A zero stamp is treated as no time and gives an empty string instead of a 1970 date.
        if (timeStamp == 0) {
            return "";
        }
        String result;
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        result = format.format(new Date(timeStamp * 1000));
        return result;

    }

    public static String getTime(String dataFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dataFormat);
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * 获取当前月第一天
     *
     * @param dateFormat 格式化
     * @return
     */
    public static String getFirstdayofThisMonth(String dateFormat) {
        Calendar cal = Calendar.getInstance();
        // Only the day changes; the current time of day is kept in the output if the format
        // includes it.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        String first = formatter.format(cal.getTime());

        return first;
    }

    /**
     * 获取指定日期所在月的最后一天
     *
     * @param dateFormat 格式化
     * @param data       日期 格式：2016-08-06
     * @return
     */
    public static String getLastDayOfMonth(String dateFormat, String data) {

        // Only the first two parts, year and month, are read; text with no "-" makes time[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] time = data.split("-");

        int year = Integer.parseInt(time[0]);
        int month = Integer.parseInt(time[1]);

        Calendar cal = Calendar.getInstance();
        //先设为1号，避免当前日期超出目标月天数时跨月
        cal.set(Calendar.DAY_OF_MONTH, 1);
        //设置年份
        cal.set(Calendar.YEAR, year);
        //设置月份
        cal.set(Calendar.MONTH, month - 1);
        //获取某月最大天数
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        //设置日历中月份的最大天数
        cal.set(Calendar.DAY_OF_MONTH, lastDay);
        //格式化日期
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String lastDayOfMonth = sdf.format(cal.getTime());

        return lastDayOfMonth;
    }

    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

    public static String getTime(String dateFormat, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(date);
    }

    /**
     * Turns the gap between now and a birth stamp in seconds into a date counted from the 1970
     * epoch, then reads off years, months or days.
     */
    public static String getYeas(String stamp) {
        long lt = Long.parseLong(stamp) * 1000;
        Date birthDay = new Date(lt);


//当前日期
        Calendar c1 = Calendar.getInstance();
        long nowmillSeconds = c1.getTimeInMillis();
        Calendar c2 = Calendar.getInstance();
        c2.setTime(birthDay);
        long birmillSeconds = c2.getTimeInMillis();
        Calendar c3 = Calendar.getInstance();
        long millis = nowmillSeconds - birmillSeconds;
        c3.setTimeInMillis(millis);
        int year = c3.get(Calendar.YEAR);
        int month = c3.get(Calendar.MONTH);
        int day = c3.get(Calendar.DAY_OF_MONTH);
        c3.get(Calendar.HOUR_OF_DAY);
        // For example, a gap of about three years reads as year 1973, giving 3; under a year,
        // MONTH (zero-based) gives the months, and DAY_OF_MONTH minus 1 gives the days.
        if (year > 1970) {
            return year - 1970 + "岁";
        } else if (month > 0) {
            return 0 + month + "月";
        } else if (day > 1) {
            return day - 1 + "天";
        }
        return "1天";
    }


}
