/*
 * Makes IDs from the epoch milliseconds, so two calls in the same millisecond match, and local
 * timestamps.
 */
package com.rensalia.sdmarktool.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String createID() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
