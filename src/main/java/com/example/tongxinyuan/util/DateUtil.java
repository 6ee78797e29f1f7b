/*
 * Static helpers over java.util dates in the device's default time zone. The age helpers share
 * ageParts, which splits the gap between a birthday and now into years, months and days; the chat
 * and article formatters share parse, which tries three patterns, and daysBeforeToday, which
 * counts calendar days. comparisonDate works on seconds since midnight.
 */
package com.example.tongxinyuan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date formatting, ages and time windows. */
public class DateUtil {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    public static String date2Str(Date date, String format) {
        // A new SimpleDateFormat per call, as one instance must not be shared between threads.
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    public static String getStringTimeForLong(long millis, String format) {
        return date2Str(new Date(millis), format);
    }

    /** Now, as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentTime() {
        return date2Str(new Date(), FULL);
    }

    /** The date moved by the given number of days. */
    public static Date addBabyLeaveDate(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // A negative count goes back; Calendar rolls months and years over, so adding 1 day to the
        // last of a month gives the first of the next.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /** Full years from the birthday to today; 0 for a birthday in the future. */
    public static int getAge(Date birthday) {
        int[] ymd = ageParts(birthday);
        return ymd == null ? 0 : ymd[0];
    }

    /** The age as text: "2岁3个月", "5个月12天" or "12天"; "未出生" for a future date. */
    public static String getAgeByBirthday(Date birthday) {
        int[] ymd = ageParts(birthday);
        if (ymd == null) {
            return "未出生";
        }
        if (ymd[0] > 0) {
            return ymd[0] + "岁" + ymd[1] + "个月";
        }
        if (ymd[1] > 0) {
            return ymd[1] + "个月" + ymd[2] + "天";
        }
        return ymd[2] + "天";
    }

    // 年、月、天; 生日在今天之后返回 null
    private static int[] ageParts(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // A birthday later than this moment has no age; callers turn null into 0 or "未出生".
        if (birth.after(now)) {
            return null;
        }
        int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int months = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        int days = now.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH);
        // Born on day 20 of month 10, now day 5 of month 1 a year later: 1, -9, -15. Borrowing the
        // 31 days of the month before now gives months -10 and days 16, then borrowing a year
        // gives 0 years, 2 months, 16 days: "2个月16天".
        if (days < 0) {
            months--;
            Calendar prev = (Calendar) now.clone();
            prev.add(Calendar.MONTH, -1);
            days += prev.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        if (months < 0) {
            years--;
            months += 12;
        }
        return new int[] { years, months, days };
    }

    /**
     * Chat time stamp from yyyy-MM-dd HH:mm:ss: "HH:mm" today, "昨天 HH:mm", "MM-dd HH:mm" this
     * year, else "yyyy-MM-dd HH:mm". Unparseable text is returned as it is.
     */
    public static String formatDateTime(String time) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        // A time in the future gives a negative diff and skips both day cases.
        int diff = daysBeforeToday(date);
        if (diff == 0) {
            return date2Str(date, "HH:mm");
        } else if (diff == 1) {
            return "昨天 " + date2Str(date, "HH:mm");
        } else if (sameYear(date)) {
            return date2Str(date, "MM-dd HH:mm");
        }
        return date2Str(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * Article time from yyyy-MM-dd HH:mm:ss: "刚刚", "N分钟前", "N小时前" today, "昨天", "MM-dd"
     * this year, else "yyyy-MM-dd". Unparseable text is returned as it is.
     */
    public static String formatDateTime3(String time) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        // Whole minutes since the time, rounded toward zero; the >= 0 check sends a time later
        // today to the date forms instead of an hour count.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000L;
        int diff = daysBeforeToday(date);
        if (diff == 0 && minutes >= 0) {
            if (minutes < 1) {
                return "刚刚";
            } else if (minutes < 60) {
                return minutes + "分钟前";
            }
            // 150 minutes ago gives 150 / 60 = 2, shown as "2小时前".
            return (minutes / 60) + "小时前";
        } else if (diff == 1) {
            return "昨天";
        } else if (sameYear(date)) {
            return date2Str(date, "MM-dd");
        }
        return date2Str(date, "yyyy-MM-dd");
    }

    /** True when the time of day now lies within start..end (HH:mm or HH:mm:ss). */
    public static boolean comparisonDate(String start, String end) {
        int from = secondsOfDay(start);
        int to = secondsOfDay(end);
        if (from < 0 || to < 0) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60
                + now.get(Calendar.SECOND);
        // Both ends are inclusive, and start must not be later than end: for 22:00 to 06:00 no
        // time of day passes both tests.
        return current >= from && current <= to;
    }

    // "08:30" / "08:30:00" / "2016-01-01 08:30:00" -> 秒数; 无法解析返回 -1
    private static int secondsOfDay(String time) {
        if (time == null) {
            return -1;
        }
        String t = time.trim();
        int space = t.lastIndexOf(' ');
        if (space >= 0) {
            // Only the text after the last space counts, so a date before the time is ignored.
            t = t.substring(space + 1);
        }
        String[] parts = t.split(":");
        if (parts.length < 2 || parts.length > 3) {
            return -1;
        }
        try {
            int h = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            int s = parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
            // "08:30" gives 8 * 3600 + 30 * 60 = 30600.
            return h * 3600 + m * 60 + s;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        // The full pattern is tried first: parse reads from the start of the text and ignores
        // anything left over, so a shorter pattern first would drop the seconds of a full time
        // stamp.
        String[] formats = { FULL, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
        for (String f : formats) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.CHINA);
                // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
                // them over into the next year.
                sdf.setLenient(false);
                return sdf.parse(time.trim());
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        return null;
    }

    // 0 = 今天, 1 = 昨天, 负数 = 将来
    private static int daysBeforeToday(Date date) {
        Calendar today = startOfDay(new Date());
        Calendar day = startOfDay(date);
        long ms = today.getTimeInMillis() - day.getTimeInMillis();
        // Rounding absorbs a day of 23 or 25 hours across a daylight-saving change, which plain
        // division would miscount.
        return (int) Math.round(ms / 86400000d);
    }

    private static Calendar startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private static boolean sameYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }
}
