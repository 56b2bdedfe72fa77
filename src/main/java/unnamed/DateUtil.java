package unnamed;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static Calendar today() {
        final Calendar today = Calendar.getInstance();
        return truncateTime(today);
    }

    /**
     * Changes the given calendar and returns it. HOUR, HOUR_OF_DAY and AM_PM are all zeroed so the
     * result is midnight whichever field the calendar resolves from.
     */
    public static Calendar truncateTime(Calendar c) {
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.AM_PM, 0);
        return c;
    }

    /**
     * Examples: 1 gives "1 day", 3 gives "3 days", -2 gives "2 days ago", 0 gives "0 days".
     */
    public static String formatDays(int daysUntilPackEnd) {
        if (daysUntilPackEnd == 0) {
            return "0 days";
        }

        StringBuffer result = new StringBuffer(12);
        result.append(String.valueOf(daysUntilPackEnd < 0 ? -daysUntilPackEnd : daysUntilPackEnd));
        result.append(" day");
        if (daysUntilPackEnd > 1 || daysUntilPackEnd < -1) {
            result.append("s");
        }

        if (daysUntilPackEnd < 0) {
            result.append(" ago");
        }
        return result.toString();
    }

    /**
     * The sign is dropped: 125 gives "02:05" and -90 gives "01:30"; 0 gives "now".
     */
    public static String formatTime(int minutes) {
        if (minutes == 0) {
            return "now";
        }

        int hour = (minutes < 0 ? -minutes : minutes) / 60;
        int min = (minutes < 0 ? -minutes : minutes) % 60;

        StringBuffer result = new StringBuffer(5);
        if (hour < 10) {
            result.append("0");
        }
        result.append(String.valueOf(hour));

        result.append(":");

        if (min < 10) {
            result.append("0");
        }
        result.append(String.valueOf(min));

        return result.toString();
    }

    /**
     * Changes the given calendar. Adds whole days, keeping the time of day across a
     * daylight-saving change.
     */
    public static Calendar addDays(Calendar calendar, int numDays) {
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final Date date = calendar.getTime();
        long dateMS = date.getTime();
        long dayMS = dateMS + numDays * 24L * 60L * 60L * 1000L;
        calendar.setTime(new Date(dayMS));
        // A daylight-saving change in between moves the hour: move it back, across midnight if
        // need be. Example: midnight plus a day across the autumn change gives 23:00, moved to 00:00.
        final int shift = (hour - calendar.get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        calendar.setTime(new Date(dayMS + shift * 60L * 60L * 1000L));
        return calendar;
    }

    /**
     * Always 0 or more, rounded to the nearest day: 47 hours apart gives 2, so two midnights
     * across a daylight-saving change are still whole days apart.
     */
    public static int daysBetween(Calendar a, Calendar b) {
        final Date d1 = a.getTime();
        final long t1 = d1.getTime();

        final Date d2 = b.getTime();
        final long t2 = d2.getTime();

        long diff = 0;
        if (t1 > t2) {
            diff = t1 - t2;
        } else {
            diff = t2 - t1;
        }

        final long div = 24L * 60L * 60L * 1000L;
        long result = (diff + div / 2) / div;
        return (int) result;
    }

    /**
     * The copy keeps the source time zone, and later changes to either calendar leave the other
     * unchanged.
     */
    public static Calendar copyCalendar(Calendar from) {
        final Calendar result = Calendar.getInstance(from.getTimeZone());
        final Date date = from.getTime();
        result.setTime(date);
        return result;
    }

    public static int absValue(int i) {
        if (i < 0) {
            return -i;
        }
        return i;
    }

    public static final int DAYS_WITH_PILLS = 21;
    public static final int DAYS_WITHOUT_PILLS = 7;
    /**
     * 21 + 7 = 28 days per pack.
     */
    public static final int TOTAL_PACK_LENGTH = DAYS_WITH_PILLS + DAYS_WITHOUT_PILLS;
}
