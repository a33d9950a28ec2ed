/*
 * Turns a "yyyy-MM-dd HH:mm:ss" string into epoch milliseconds, read in the device's default time
 * zone, and uses the current time when the text cannot be parsed.
 */
package com.zenronix.easeim.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImDateUtil {
    public static long getTimeStampFormDate(String dateSttr){
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // must not be shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time;
        try {
            Date date = simpleDateFormat.parse(dateSttr);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // A string that does not parse, such as "abc", yields the time of the call.
            time = new Date().getTime();
        }
        return time;
    }


}
