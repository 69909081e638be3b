/*
 * Turns epoch milliseconds into "dd MMM yyyy" text, such as "05 Mar 2021", through a lazily
 * created singleton sharing one SimpleDateFormat that uses the default locale and time zone.
 */
package com.miriza.deliverytracking.utils;

import java.text.SimpleDateFormat;

public class DateUtils {

    private SimpleDateFormat formatter;
    private static DateUtils INSTANCE;

    private DateUtils() {
        formatter = new SimpleDateFormat("dd MMM yyyy");
    }

    public static synchronized DateUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DateUtils();
        }
        return INSTANCE;
    }

    public String getDateFromMills(long mills) {
        return formatter.format(mills);
    }
}
