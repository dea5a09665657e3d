package com.teltatra.sdk.allin.push.local;

import java.util.Calendar;

/**
 * The calendar fields of a calendar notification ("dateComponents"), each optional: year, month (1-12), day (1-31),
 * weekday (1 Sunday - 7 Saturday), hour (0-23), minute (0-59), second (0-59), in the phone's time zone.
 * It fires at the next time that matches every set field. An unset field below the largest set one counts as its
 * least value ({hour: 8} is 08:00:00), one above it matches any value. It repeats every period of the unit above
 * the largest set field: a minute, an hour, a day for time fields, a week with a weekday, a month (30 days) with a
 * day, a year (365 days) with a month; a set year fires once.
 */
public class DateComponent {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /** how many days ahead a match is looked for: two leap cycles */
    private static final int SEARCH_DAYS = 366 * 8;

    private Integer year;
    private Integer month;
    private Integer day;
    private Integer weekday;
    private Integer hour;
    private Integer minute;
    private Integer second;

    /** At least one field, each in its range, and a matching time still to come. */
    public boolean paramsValid() {
        if (year == null && month == null && day == null && weekday == null && hour == null && minute == null
                && second == null) {
            return false;
        }
        return in(month, 1, 12) && in(day, 1, 31) && in(weekday, 1, 7) && in(hour, 0, 23) && in(minute, 0, 59)
                && in(second, 0, 59) && getFirstTime() > 0;
    }

    /** The next matching time after now in epoch ms, -1 when there is none. */
    public long getFirstTime() {
        long now = System.currentTimeMillis();
        int top = year != null ? 0 : month != null ? 1 : (day != null || weekday != null) ? 2
                : hour != null ? 3 : minute != null ? 4 : 5;
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(now);
        if (year != null && year > date.get(Calendar.YEAR)) {
            date.set(year, Calendar.JANUARY, 1);
        }
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < SEARCH_DAYS; i++, date.add(Calendar.DAY_OF_MONTH, 1)) {
            if (!matches(year, date.get(Calendar.YEAR), 0, top, 0)
                    || !matches(month, date.get(Calendar.MONTH) + 1, 1, top, 1)
                    || !matches(day, date.get(Calendar.DAY_OF_MONTH), weekday != null ? 0 : 2, top, 1)
                    || !matches(weekday, date.get(Calendar.DAY_OF_WEEK), 0, top, 0)) {
                continue;
            }
            Calendar time = (Calendar) date.clone();
            for (int h = 0; h < 24; h++) {
                for (int m = 0; m < 60; m++) {
                    for (int s = 0; s < 60; s++) {
                        if (matches(hour, h, 3, top, 0) && matches(minute, m, 4, top, 0) && matches(second, s, 5, top, 0)) {
                            time.set(Calendar.HOUR_OF_DAY, h);
                            time.set(Calendar.MINUTE, m);
                            time.set(Calendar.SECOND, s);
                            if (time.getTimeInMillis() > now) {
                                return time.getTimeInMillis();
                            }
                        }
                    }
                }
            }
        }
        return -1L;
    }

    /** The repeat period in ms; 0 when a year is set. */
    public long getInterval() {
        if (year != null) {
            return 0L;
        }
        if (month != null) {
            return 365 * DAY;
        }
        if (day != null) {
            return 30 * DAY;
        }
        if (weekday != null) {
            return 7 * DAY;
        }
        return hour != null ? DAY : minute != null ? HOUR : MINUTE;
    }

    /** A set field must equal the value; an unset one below the top level must be its least value. */
    private static boolean matches(Integer field, int value, int level, int top, int least) {
        return field != null ? field == value : level <= top || value == least;
    }

    private static boolean in(Integer field, int min, int max) {
        return field == null || (field >= min && field <= max);
    }
}
