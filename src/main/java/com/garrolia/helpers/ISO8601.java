/*
 * Converts between ISO 8601 timestamps and Calendar values, and renders dates and times as display
 * strings. Parsing goes through toCalendar, which getTime and getDate call, turning any parse
 * failure into "". Formatting runs the other way through fromCalendar. Each call builds its own
 * SimpleDateFormat and Calendar in the default locale and time zone, so no state is shared between
 * calls.
 */
package com.garrolia.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class ISO8601 {
    //Gets the ISO8601 formatted datetime
    public static String fromCalendar(final Calendar calendar) {
        Date date = calendar.getTime();
        String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(date);
        // The Z pattern gives an offset like -0500 at the end of a 24-character string such as
        // 2015-03-04T10:15:30-0500, so splitting at 22 inserts the colon to give -05:00.
        return formatted.substring(0, 22) + ":" + formatted.substring(22);
    }
    //Gets the current date formatted as ISO8601
    public static String now() {
        return fromCalendar(GregorianCalendar.getInstance());
    }

    public static Calendar toCalendar(final String iso8601string)
            throws ParseException {
        Calendar calendar = GregorianCalendar.getInstance();
        // Turns the UTC designator into an explicit offset that the Z pattern can parse.
        String s = iso8601string.replace("Z", "+00:00");
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(s);
        calendar.setTime(date);
        return calendar;
    }

    public static String getTime(String iso8601string) {
        Calendar cal = null;
        try {
            cal = toCalendar(iso8601string);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        int hours = cal.get(Calendar.HOUR);

        // HOUR runs from 0 to 11, so midnight and noon show as 12; a time of 13:05 gives 1:05 PM.
        if(hours == 0)
            hours = 12;

        String time = hours + ":" + formatString(cal.get(Calendar.MINUTE)) + " " +
                ((cal.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM");

        return time;
    }

    public static String getDate(String iso8601string){
        Calendar cal = null;
        try {
            cal = toCalendar(iso8601string);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // Left-to-right evaluation adds 1 to the zero-based month before concatenation, and no
        // part is zero-padded, e.g. 3/4/2015.
        return cal.get(Calendar.MONTH) + 1 + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);
    }

    public static String getDateForOrders(int daysInPast) {
        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.DAY_OF_MONTH, -daysInPast);

        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
    }

    public static String getOrderSectionDate(int daysInPast) {
        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.DAY_OF_MONTH, -daysInPast);

        return cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())  +  " " + cal.get(Calendar.DAY_OF_MONTH) + ", " + cal.get(Calendar.YEAR);
    }

    private static String formatString(int num) {
        return num < 10 ? ("0" + num) : ("" + num);
    }

    public static int getOffsetFromDate(String updatedAt) {
        return 0;
    }
}
