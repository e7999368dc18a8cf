package com.zentafen.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeUtil {

    /**
     * The time that the text names, in milliseconds since 1970, read with the pattern in this
     * machine's time zone; 0 when the text does not fit the pattern.
     */
    public static long getTimeMillis(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
