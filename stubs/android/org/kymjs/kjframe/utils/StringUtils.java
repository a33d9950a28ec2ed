// Stand-in for KJFrame 2.x (org.kymjs.kjframe), written for this app: date text helpers.
package org.kymjs.kjframe.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates written as "yyyy-MM-dd HH:mm:ss", and their "how long ago" form. */
public class StringUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Parses "yyyy-MM-dd HH:mm:ss"; null when the text does not match. */
    public static Date toDate(String time) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** The current time in the given SimpleDateFormat pattern. */
    public static String getDataTime(String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
    }

    /** "刚刚", "5分钟前", "3小时前", "昨天", "前天", "4天前", or the date for older times. */
    public static String friendlyTime(String time) {
        Date date = toDate(time);
        if (date == null) return time == null ? "" : time;
        long diff = System.currentTimeMillis() - date.getTime();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        int days = (int) ((startOfDay(today) - startOfDay(then)) / 86400000L);
        if (days == 0) {
            if (diff < 60000L) return "刚刚";
            if (diff < 3600000L) return Math.max(1, diff / 60000L) + "分钟前";
            return diff / 3600000L + "小时前";
        }
        if (days == 1) return "昨天";
        if (days == 2) return "前天";
        if (days > 2 && days <= 10) return days + "天前";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static long startOfDay(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }
}
