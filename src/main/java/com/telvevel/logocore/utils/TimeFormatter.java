/*
 * Formats a millisecond duration as text such as "1 day, 1 hour". Unit lengths are fixed, with a
 * month counted as 30 days and a year as 365.
 */
package com.telvevel.logocore.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimeFormatter {

    /**
     * LinkedHashMap keeps insertion order, so the units are tried from largest to smallest.
     */
    public static final Map<String, Long> units = new LinkedHashMap<>();
    static {
        units.put("year", TimeUnit.DAYS.toMillis(365));
        units.put("month", TimeUnit.DAYS.toMillis(30));
        units.put("week", TimeUnit.DAYS.toMillis(7));
        units.put("day", TimeUnit.DAYS.toMillis(1));
        units.put("hour", TimeUnit.HOURS.toMillis(1));
        units.put("minute", TimeUnit.MINUTES.toMillis(1));
        units.put("second", TimeUnit.SECONDS.toMillis(1));
    }

    public static String formatElapsed(long differenceMs, int maxCount) {
        int count = 0;
        StringBuilder result = new StringBuilder();
        // Breaks the duration down greedily, largest unit first. For 90061000 ms with maxCount 2,
        // 1 day leaves 3661000 ms, then 1 hour makes the second part and the loop stops, giving "1
        // day, 1 hour". Units with a zero count are skipped and not counted.
        for (Map.Entry<String, Long> unit : units.entrySet()) {
            long unitdiff = differenceMs / unit.getValue();
            if (unitdiff > 0) {
                result.append(unitdiff).append(" ").append(unit.getKey()).append(unitdiff>1?"s":"").append(", ");
                differenceMs -= unit.getValue() * unitdiff;
                count++;
            }
            if (count == maxCount) break;
        }
        // A duration under one second, or a negative one, gives "0 seconds". Otherwise the
        // trailing ", " is cut off.
        if ("".equals(result.toString())) return "0 seconds";
        result.setLength(result.length() - 2);
        return result.toString();
    }

}
