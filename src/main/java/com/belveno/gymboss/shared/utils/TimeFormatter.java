package com.belveno.gymboss.shared.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeFormatter {
    private static final int MILLISECONDS_IN_SECONDS = 1000;
    private static final int SECONDS_IN_MINUTES = 60;
    private static final int SECONDS_IN_HOURS = SECONDS_IN_MINUTES * SECONDS_IN_MINUTES;
    private static final int MILLISECONDS_IN_MINUTES = MILLISECONDS_IN_SECONDS * SECONDS_IN_MINUTES;
    private static final int MILLISECONDS_IN_HOURS = MILLISECONDS_IN_SECONDS * SECONDS_IN_HOURS;

    /**
     * Splits a span into parts: 3723456 ms gives 1 h, 2 min, 3 s and 456 ms.
     */
    private static SimpleTime parseMilliseconds(long milliseconds) {
        SimpleTime time = new SimpleTime();
        time.hours = milliseconds / MILLISECONDS_IN_HOURS;
        time.minutes = (milliseconds - time.hours * MILLISECONDS_IN_HOURS) / MILLISECONDS_IN_MINUTES;
        time.seconds = (milliseconds - time.hours * MILLISECONDS_IN_HOURS - time.minutes * MILLISECONDS_IN_MINUTES) / MILLISECONDS_IN_SECONDS;
        time.milliSeconds = milliseconds - time.hours * MILLISECONDS_IN_HOURS - time.minutes * MILLISECONDS_IN_MINUTES - time.seconds * MILLISECONDS_IN_SECONDS;

        return time;
    }

    private static String formatMilliseconds(long millis, SimpleDateFormat simpleDateFormat) {
        SimpleTime time = parseMilliseconds(millis);

        // Builds a time of day whose date part is never printed; calendar and formatter share the
        // default zone, so it cancels out. Hours past 23 roll over into the next day: 25 h prints
        // HH as 01.
        GregorianCalendar gcal = new GregorianCalendar(0, 0, 0, (int) time.hours, (int) time.minutes, (int) time.seconds);
        Date d = gcal.getTime();
        long milliSec = d.getTime();
        milliSec += time.milliSeconds;

        return simpleDateFormat.format(milliSec);
    }

    /**
     * @return text string formatted with specific rules depending on time range:
     * HH: when current time is at least an hour.
     * mm: when current time is at least a minute.
     * s.S: when current time is less than 10 s.
     * ss: otherwise.
     */
    public static String formatFit(long current) {
        String format = "";

        if (current >= MILLISECONDS_IN_HOURS) {
            format += "HH:";
        }

        if (current >= MILLISECONDS_IN_MINUTES) {
            format += "mm:";
        }

        // A single "s" keeps short times unpadded; at ten seconds or more a second "s" is added
        // below, so minutes always come with two-digit seconds.
        format += "s";

        if (current < 10 * MILLISECONDS_IN_SECONDS) {
            format += ".SSS";
            String fullMilliSeconds = formatMilliseconds(current, new SimpleDateFormat(format, Locale.UK));
            // Three fraction digits cut to one, truncated: 5432 ms gives "5.4".
            return fullMilliSeconds.substring(0, fullMilliSeconds.length() - 2);
        } else {
            format += "s";
            return formatMilliseconds(current, new SimpleDateFormat(format, Locale.UK));
        }
    }

    public static String formatForTimer(long current) {
        String format = "";

        // 4500 ms becomes 5490 and shows 00:05, while 4005 becomes 4995 and still shows 00:04.
        current += MILLISECONDS_IN_SECONDS - 10; //shifts partial seconds up to the next whole second

        if (current >= MILLISECONDS_IN_HOURS) {
            format += "HH:";
        }
        format += "mm:ss";

        return formatMilliseconds(current, new SimpleDateFormat(format, Locale.UK));
    }

    /**
     * @return text string formatted with specific rules depending on time range:
     * HH: if time is at least 1 hour
     * mm:ss.SS otherwise always.
     * For example millis value 17489 will return: 00:17.48
     */
    public static String formatForStopwatch(long current) {
        String format = "";

        if (current >= MILLISECONDS_IN_HOURS) {
            format += "HH:";
        }

        format += "mm:ss.SSS";

        String time = formatMilliseconds(current, new SimpleDateFormat(format, Locale.UK));
        // Cuts the third fraction digit, so hundredths are truncated, not rounded.
        time = time.substring(0, time.length() - 1);
        return time;
    }

    /**
     * @param seconds time in seconds
     * @return text representation of time
     */
    public static String formatToFullHoursMinutesSeconds(long seconds) {
        // Negative spans and spans over 100000 hours get fixed text.
        if (seconds < 0 || seconds > 100000 * SECONDS_IN_HOURS) {
            return ">100k hours";
        } else {
            // Hours are counted here because HH would wrap at 24: 90000 s gives "25:00:00".
            int hours = (int) seconds / SECONDS_IN_HOURS;
            // Only minutes and seconds come from the formatter.
            String minutesSeconds = formatMilliseconds(seconds * MILLISECONDS_IN_SECONDS, new SimpleDateFormat(":mm:ss", Locale.UK));
            return String.format("%02d%s", hours, minutesSeconds);
        }
    }

    /**
     * MilliSeconds cast to HH:mm:ss
     */
    public static String formatToHoursMinutesSeconds(int value) {
        // HH wraps after 24 hours.
        return formatMilliseconds(value, new SimpleDateFormat("HH:mm:ss", Locale.UK));
    }

    /**
     * MilliSeconds cast to mm:ss
     */
    public static String formatToMinutesSeconds(int value) {
        return formatMilliseconds(value, new SimpleDateFormat("mm:ss", Locale.UK));
    }

    /**
     * MilliSeconds cast to HH
     */
    public static String formatToHours(int value) {
        return formatMilliseconds(value, new SimpleDateFormat("HH", Locale.UK));
    }

    /**
     * MilliSeconds cast to mm
     */
    public static String formatToMinutes(int value) {
        return formatMilliseconds(value, new SimpleDateFormat("mm", Locale.UK));
    }

    /**
     * MilliSeconds cast to ss
     */
    public static String formatToSeconds(int value) {
        return formatMilliseconds(value, new SimpleDateFormat("ss", Locale.UK));
    }

    private static class SimpleTime {
        public long hours;
        public long minutes;
        public long seconds;
        public long milliSeconds;
    }
}
