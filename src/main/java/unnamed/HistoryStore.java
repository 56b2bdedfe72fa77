package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps day keys to strings of the form "state" or "state H:M". A day with no entry reads as
 * NORMAL.
 */
public abstract class HistoryStore {

    /** Singleton instance */
    protected static HistoryStore instance = null;

    /**
     * Stores <yyyy-mm-dd> to a value.
     */
    protected Hashtable entries = null;

    /** Starts with an empty table. */
    protected HistoryStore() {
        entries = new Hashtable();
    }

    /** Subclasses should set {@link #instance}. */
    public static HistoryStore getInstance() {
        return instance;
    }

    /** Persist the entries in this map. */
    public abstract void persist();

    /**
     * Returns the string representation of a date in the format yyyy-mm-dd
     */
    private static String dateKey(Calendar date) {
        // Month and day are zero-padded to two digits; Calendar.MONTH counts from 0, hence the +
        // 1.
        final int year = date.get(Calendar.YEAR);
        final int month = date.get(Calendar.MONTH) + 1;
        final int day = date.get(Calendar.DAY_OF_MONTH);
        final StringBuffer b = new StringBuffer(10);
        b.append(String.valueOf(year));
        b.append("-");
        if (month < 10) {
            b.append("0");
        }
        b.append(String.valueOf(month));
        b.append("-");
        if (day < 10) {
            b.append("0");
        }
        b.append(String.valueOf(day));
        return b.toString();
    }

    public final DayRecord getRecord(Calendar date) {
        final String key = dateKey(date);
        DayState day_state = DayState.NORMAL;
        int day_hour = -1;
        int day_minute = -1;

        if (entries.containsKey(key)) {
            final String value = (String) entries.get(key);
            // A value without a space has only a state; with one, the second part is the time.
            final String[] elements = split(value, " ");
            final String stateStr = elements[0];
            if (stateStr.equals(DayState.MISSED.toString())) {
                day_state = DayState.MISSED;
            }
            else if (stateStr.equals(DayState.NORMAL.toString())) {
                day_state = DayState.NORMAL;
            }
            else if (stateStr.equals(DayState.TAKEN.toString())) {
                day_state = DayState.TAKEN;
            }
            else {
                // Not an error we can deal with, so the day reads as NORMAL.
            }

            if (elements.length > 1) {
                final String time = elements[1];
                final String[] timeElements = split(time, ":");
                // A time part without two numbers separated by ':' throws here.
                day_hour = Integer.parseInt(timeElements[0]);
                day_minute = Integer.parseInt(timeElements[1]);
            }
        }

        return new DayRecord(date, day_state, day_hour, day_minute);
    }

    public final DayRecord getRecordFromKey(String key) {
        // Starts from today at midnight so the rebuilt date has no time of day.
        final Calendar calendar = DateUtil.today();
        final String[] datePart = split(key, "-");
        final int year = Integer.parseInt(datePart[0]);
        final int month = Integer.parseInt(datePart[1]) - 1; // make it 0-based.
        final int dayOfMonth = Integer.parseInt(datePart[2]);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return getRecord(calendar);
    }

    public final DayRecord getRecordForOffset(int offset) {
        final PillSettings settings = PillSettings.getInstance();
        // getCycleStart returns a fresh copy, so moving it here leaves the settings unchanged.
        final Calendar cycleStart = settings.getCycleStart();
        DateUtil.addDays(cycleStart, offset);
        return getRecord(cycleStart);
    }

    /**
     * Note that the overhead of keeping track of what is normal days is simply not
     * worth it, so this function will automatically check for the NORMAL state and simply
     * remove the date from the hashtable.
     */
    private void putRecord(Calendar date, DayState state, int hour, int minute) {
        final String key = dateKey(date);

        // The default is NORMAL, so just remove a discarded entry
        if (state == DayState.NORMAL) {
            if (entries.containsKey(key)) {
                entries.remove(key);
            }
        } else {
            // Store the state of this day in the hash, with the date encoded as the key
            final StringBuffer value = new StringBuffer(20);
            value.append(state.toString());
            // Written without padding, for example "taken 9:5"; the time is left off when hour is
            // -1.
            if (hour >= 0) {
                value.append(" ");
                value.append(String.valueOf(hour));
                value.append(":");
                value.append(String.valueOf(minute));
            }
            entries.put(key, value.toString());
        }

        // Every change saves the whole table at once.
        persist();
    }

    public final void markToday(DayState state) {
        final Calendar today = Calendar.getInstance();
        final int hour = today.get(Calendar.HOUR_OF_DAY);
        final int minute = today.get(Calendar.MINUTE);
        // The time of day stays on the calendar; dateKey reads only the date fields.
        putRecord(today, state, hour, minute);
    }

    /**
     * Sets every pill day from the start of the current pack up to yesterday that is still NORMAL;
     * days already TAKEN or MISSED keep their state, and today is not touched.
     */
    public final void markPastDays(DayState state) {
        final PillSettings settings = PillSettings.getInstance();
        final Calendar today = DateUtil.today();
        final Calendar clock = settings.getCycleStart();

        while (clock.before(today)) {
            if (settings.isActiveDay(clock)) {
                final DayRecord existingRecord = getRecord(clock);
                if (existingRecord.state == DayState.NORMAL) {
                    putRecord(clock, state, -1, -1);
                }
            }
            DateUtil.addDays(clock, 1);
        }
    }

    public final void clearAll() {
        entries.clear();
        persist();
    }

    /**
     * Cycles a day of the current pack: NORMAL to TAKEN if today or past (a future day stays
     * NORMAL), TAKEN to MISSED, MISSED to TAKEN if past, otherwise to NORMAL. Storing NORMAL
     * removes the entry.
     */
    public final DayState advanceState(int offset) {

        final DayRecord record = getRecordForOffset(offset);
        DayState nextState = DayState.NORMAL;

        final Calendar today = DateUtil.today();

        // Take each state for the cycle day in question
        if (record.getState() == DayState.NORMAL) {
            // If it's today or in the past, advance it straight to taken.
            if (record.getDate().before(today) || record.getDate().equals(today)) {
                nextState = DayState.TAKEN;
            }
        } else if (record.getState() == DayState.TAKEN) {
            nextState = DayState.MISSED;
        } else if (record.getState() == DayState.MISSED) {
            // A past day goes back to TAKEN, otherwise to NORMAL
            if (record.getDate().before(today)) {
                nextState = DayState.TAKEN;
            } else {
                nextState = DayState.NORMAL;
            }
        }
        // Now store the change we have just made
        final PillSettings settings = PillSettings.getInstance();
        // Fetched again because addDays changes the calendar it is given.
        final Calendar cycleStart = settings.getCycleStart();
        DateUtil.addDays(cycleStart, offset);
        putRecord(cycleStart, nextState, -1, -1);
        return nextState;
    }

    /**
     * Returns keys newest first: a swap happens when an earlier key is smaller, and the
     * zero-padded keys order like the dates. An empty table gives an empty array.
     */
    public final String[] sortedKeys() {

        final String[] result = new String[entries.size()];
        int resultCount = 0;

        final Enumeration e = entries.keys();
        while (e.hasMoreElements()) {
            result[resultCount] = (String) e.nextElement();
            resultCount++;
        }

        boolean sorted = false;
        int sortedLength = result.length;
        while (!sorted && --sortedLength >= 0) {
            sorted = true;
            for (int i = 0; i < sortedLength; ++i) {
                if (result[i].compareTo(result[i+1]) < 0) {
                    final String temp = result[i];
                    result[i] = result[i+1];
                    result[i+1] = temp;
                    sorted = false;
                }
            }
        }

        return result;
    }

    /**
     * Always returns at least one element; text without the separator comes back whole, and
     * adjacent separators give empty strings.
     */
    private static String[] split(String s, String splitter) {
        final Vector v = new Vector();

        int offset = s.indexOf(splitter);
        while (offset >= 0) {
            final String subString = s.substring(0, offset);
            v.addElement(subString);
            s = s.substring(offset + splitter.length());
            offset = s.indexOf(splitter);
        }

        v.addElement(s);

        final String[] chunks = new String[v.size()];
        if (v.size() > 0) {
            for (int i = 0; i < v.size(); ++i) {
                chunks[i] = (String) v.elementAt(i);
            }
        }

        return chunks;
    }

}
