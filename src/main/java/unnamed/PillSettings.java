package unnamed;

import java.util.Calendar;

/**
 * Shared settings; a subclass sets the instance and implements save. Setters only change memory
 * until save is called.
 */
public abstract class PillSettings {

    /** Singleton instance */
    protected static PillSettings instance = null;

    /** The chosen pill brand */
    protected PillBrand brand = PillBrand.GEDERAL20;

    /** The date that pack #1 was started, truncated to 00:00:00 */
    private Calendar startDate = DateUtil.today();

    /** The time of day beyond which the reminder alerts start, default is 8am */
    private int reminderHour = 8;
    private int reminderMinute = 0;

    /** The reminder prompt text */
    private String prompt = "Have you taken your pill?";

    /** The passcode; when not empty the passcode screen is shown at startup */
    private String passcode = "";

    /** Whether the first-time setup has been completed */
    private boolean setupComplete = false;

    /** Subclasses should set {@link #instance}. */
    public static PillSettings getInstance() {
        return instance;
    }

    /** Persist these settings immediately */
    public abstract void save();

    public final PillBrand getBrand() {
        return brand;
    }
    public final void setBrand(PillBrand b) {
        brand = b;
    }

    /**
     * Returns a copy, so callers may move it freely.
     */
    public final Calendar getStartDate() {
        return DateUtil.copyCalendar(startDate);
    }
    public final void setStartDate(Calendar d) {
        startDate = DateUtil.copyCalendar(d);
        startDate = DateUtil.truncateTime(startDate);
    }

    public final int getReminderHour() {
        return reminderHour;
    }
    public final void setReminderHour(int h) {
        reminderHour = h;
    }

    public final int getReminderMinute() {
        return reminderMinute;
    }
    public final void setReminderMinute(int m) {
        reminderMinute = m;
    }

    public final String getPrompt() {
        return prompt;
    }
    public final void setPrompt(String p) {
        prompt = p;
    }

    public final boolean isSetupComplete() {
        return setupComplete;
    }

    public final String getPasscode() {
        return passcode;
    }

    public final void setPasscode(String p) {
        passcode = p;
    }

    public final boolean hasPasscode() {
        return passcode != null && passcode.length() != 0;
    }

    public final void setSetupComplete(boolean complete) {
        setupComplete = complete;
    }
    /**
     * Returns the first day of the current pack: the start date moved forward in 28-day steps
     * until it is no longer more than 28 days before today.
     */
    public final Calendar getCycleStart() {
        final Calendar cycleStart = DateUtil.copyCalendar(startDate);
        final Calendar today = DateUtil.today();
        // Go back a whole pack from today and add 28 days (4 weeks) to the start
        // until it's no longer before that date
        DateUtil.addDays(today, -DateUtil.TOTAL_PACK_LENGTH);
        while (cycleStart.before(today)) {
            DateUtil.addDays(cycleStart, DateUtil.TOTAL_PACK_LENGTH);
        }
        return cycleStart;
    }

    /**
     * Returns the number of days until the most recently started pack runs out.
     */
    public final int getDaysUntilPackEnd() {
        final Calendar today = DateUtil.today();
        final Calendar cycleStart = this.getCycleStart();
        DateUtil.addDays(cycleStart, DateUtil.DAYS_WITH_PILLS);
        // Pack started 5 days ago gives 21 - 5 = 16; started 23 days ago gives -2; the lowest
        // value is -7 at a cycle start 28 days back.
        return daysBetween(today, cycleStart);
    }

    /**
     * Returns the minutes (positive number) until the next reminder is due, or a negative number if the reminder
     * is overdue.
     */
    public final int getMinutesUntilReminder() {
        // Compares times within today only: reminder 08:00 and now 09:30 gives -90, with no
        // roll-over to tomorrow.
        final Calendar now = Calendar.getInstance();
        final int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        final int reminderMinutes = reminderHour * 60 + reminderMinute;
        return reminderMinutes - nowMinutes;
    }

    /**
     * Returns the weekday of the current pack's first day: 0 for Monday, 1 for Tuesday, etc.
     */
    public final int getWeekdayIndex() {
        final Calendar start = getCycleStart();
        final int day = start.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Monday (2) maps to 0 and Sunday (1)
        // to 6.
        return (day + 7 - Calendar.MONDAY) % 7;
    }

    /**
     * Calculates the day offset due to the weekday of the start date. Triregol has no offset.
     */
    public final int getDayOffset() {
        return brand == PillBrand.TRIREGOL ? 0 : getWeekdayIndex();
    }

    /**
     * Calculates the current day within the most recent cycle.  If you started on Wednesday and today
     * is Saturday, day returned would be 5.
     */
    public final int getCycleDay() {
        // Truncate times so that only days are compared
        final Calendar cycleStart = this.getCycleStart();
        final Calendar today = DateUtil.today();
        final int daysSinceCycleStart = DateUtil.daysBetween(cycleStart, today);
        // Add the day offset so that calendar days are still aligned
        return (daysSinceCycleStart + this.getDayOffset()) % DateUtil.DAYS_WITH_PILLS;
    }

    /**
     * Counts the pill days before today in the current pack that are still in the normal state
     */
    public final int countMissedDays() {
        // Today is not counted, because the loop stops before midnight today.
        final Calendar today = DateUtil.today();
        final HistoryStore hist = HistoryStore.getInstance();
        int missed = 0;

        final Calendar clock = getCycleStart();
        while (clock.before(today)) {
            if (isActiveDay(clock)) {
                final DayRecord rec = hist.getRecord(clock);
                if (rec.state == DayState.NORMAL) {
                    missed++;
                }
            }
            DateUtil.addDays(clock, 1);
        }

        return missed;
    }

    /**
     * Returns whether the given date is a day on which pills are taken: one of the first 21 days
     * of a 28-day pack, counted from the current pack's first day.
     */
    public final boolean isActiveDay(Calendar date) {
        // Counts from the date's own midnight, so a later time of day is not rounded into the next
        // day, and any day before the current pack's start is not a pill day.
        final int days = daysBetween(getCycleStart(), DateUtil.truncateTime(DateUtil.copyCalendar(date)));
        if (days < 0) {
            return false;
        }
        final int cycleDay = days % DateUtil.TOTAL_PACK_LENGTH;
        if (cycleDay < DateUtil.DAYS_WITH_PILLS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calculates the next time for reminder alarm
     */
    public final Calendar getNextReminderTime() {
        // A reminder minute equal to now counts as not passed, so today is kept.
        final Calendar nextTime = Calendar.getInstance();
        // First, if we are past the time of day, move ahead 1 day
        if (getMinutesUntilReminder() < 0) {
            DateUtil.addDays(nextTime, 1);
        }
        // Next, go ahead until we hit a date for which pills are taken
        for (int i = 0; i < 7; ++i) {
            if (!isActiveDay(nextTime)) {
                DateUtil.addDays(nextTime, 1);
            }
        }
        // Set the date to the calculated date and the time to the user-chosen alarm time
        DateUtil.truncateTime(nextTime);
        nextTime.set(Calendar.HOUR_OF_DAY, reminderHour);
        nextTime.set(Calendar.MINUTE, reminderMinute);

        return nextTime;
    }

    /**
     * Returns (second date - first date) in whole days, rounded to the nearest day, so a span
     * across a daylight-saving change still counts its days in full
     */
    private static int daysBetween(final Calendar first, final Calendar second) {
        final long t1 = first.getTime().getTime();
        final long t2 = second.getTime().getTime();
        final long diff = t2 - t1;
        final long millisPerDay = 24L * 60L * 60L * 1000L;
        final double approxDays = (double) diff / millisPerDay;
        final int truncated = (int) approxDays;
        return (approxDays - truncated >= 0.5 || approxDays - truncated <= -0.5) ? truncated + (approxDays > 0.0 ? 1 : -1) : truncated;
    }
}
