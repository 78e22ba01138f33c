/*
 * Formats call-log timestamps with shared static formatters. Each public method is synchronized on
 * the class, so only one thread uses the formatters at a time. The relative format shows today's
 * calls as a short time, calls from the last seven days as an abbreviated weekday, and older calls
 * as a short date without the year.
 */
package com.sonyericsson.extras.liveware.extension.call.costanza.log;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Class to return the time based on locale shorthand
 *
 */
public class CostanzaDateUtils {
    
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dayOfWeek = new SimpleDateFormat("EE");
    private static DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
    
    private  static DateFormat fullDate = DateFormat.getDateInstance(DateFormat.FULL);
    private static DateFormat shortDate;
    
    @SuppressLint("SimpleDateFormat")
    private static synchronized DateFormat getYearlessFormat(){
        if(shortDate == null){
            DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            try {
                // Remove the year and an adjacent separator from the short date pattern
                String dateTimeFormat = ((SimpleDateFormat) shortDateFormat).toPattern().replaceAll("\\W?[Yy]+\\W?", "");
                shortDate = new SimpleDateFormat(dateTimeFormat);
            } catch (ClassCastException e) {
                shortDate = shortDateFormat;
            }
        }
        return shortDate;
    }

    public static synchronized String getFormattedRelativeTime(long dateTime) {
        long now = System.currentTimeMillis();
        String relativeTime = null;

        if (DateUtils.isToday(dateTime)) {
            relativeTime = time.format(dateTime);
        } else if (now - dateTime < 7 * DateUtils.DAY_IN_MILLIS) {
            relativeTime = dayOfWeek.format(dateTime);
        } else {
            relativeTime = getYearlessFormat().format(dateTime);
        }
        return relativeTime;
    }
    
    public static synchronized String getFormattedFullTime(long dateTime){
        return time.format(dateTime);
    }
    
    public static synchronized String getFormattedFullDate(long dateTime){
        return fullDate.format(dateTime);
    }

}
