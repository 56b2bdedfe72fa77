/*
 * Holds one day's history entry: the date, its state, and an optional time of day. The constructor
 * stores a midnight copy of the day, so later changes to the caller's Calendar do not affect it.
 * An hour of -1 means no time was recorded.
 */
package unnamed;

import java.util.Calendar;

public final class DayRecord {

    private Calendar date = null;
    /**
     * Protected, so HistoryStore and PillSettings read it directly.
     */
    protected DayState state = null;
    private int hour = -1;
    private int minute = -1;

    public DayRecord(Calendar day, DayState dayState, int recordedHour, int recordedMinute) {
        date = DateUtil.copyCalendar(day);
        date = DateUtil.truncateTime(date);
        state = dayState;
        hour = recordedHour;
        minute = recordedMinute;
    }

    public final Calendar getDate() {
        return date;
    }

    public final DayState getState() {
        return state;
    }

    public final int getHour() {
        return hour;
    }

    public final int getMinute() {
        return minute;
    }

    public final boolean hasTime() {
        return hour != -1;
    }
}
