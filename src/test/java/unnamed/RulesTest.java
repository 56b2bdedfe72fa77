/*
 * Checks the date, formatting, storage and navigation rules beneath the app's screens. Every test
 * except the formatting one first starts the MIDlet through Phone, so that PillSettings,
 * HistoryStore and the record store exist. The expected numbers trace a 28-day cycle of 21 pill
 * days followed by 7 pill-free days. Several tests replace the JVM's default time zone to put now
 * at a chosen hour or next to a daylight-saving switch, and restoreZone puts the starting zone
 * back after each test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The rules that the app's jobs rest on. */
public class RulesTest {

    /**
     * Read once when the class loads, before any test has changed the default, so restoreZone can
     * put back the zone the run began with.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /**
     * Both sides are compared as instants, so the actual calendar must sit at midnight of the
     * expected day, not merely fall on the same date.
     */
    private static void assertDay(int fromToday, Calendar actual) {
        assertEquals(Phone.daysFromToday(fromToday).getTime(), actual.getTime());
    }

    @Test
    public void packCycleCountsFromTheFirstPill() {
        Phone.begin();
        final PillSettings settings = PillSettings.getInstance();
        // First pill 60 days ago: two whole 28-day cycles take 56 of them, so the current pack
        // began 4 days ago. Its pill days run from -4 to 16, the pack ends 17 days ahead, and day
        // 24 opens the next pack.
        settings.setStartDate(Phone.daysFromToday(-60));
        assertDay(-4, settings.getCycleStart());
        assertEquals(17, settings.getDaysUntilPackEnd());
        assertFalse(settings.isActiveDay(Phone.daysFromToday(-5)));
        assertTrue(settings.isActiveDay(Phone.daysFromToday(-4)));
        assertTrue(settings.isActiveDay(Phone.daysFromToday(16)));
        assertFalse(settings.isActiveDay(Phone.daysFromToday(17)));
        assertFalse(settings.isActiveDay(Phone.daysFromToday(23)));
        assertTrue(settings.isActiveDay(Phone.daysFromToday(24)));

        // A first pill exactly 28 days back yields -28, not today, as the cycle start, while 29
        // days back rolls forward to yesterday; the boundary day stays with the older cycle, whose
        // pack ended 7 days ago.
        settings.setStartDate(Phone.daysFromToday(-28));
        assertDay(-28, settings.getCycleStart());
        assertEquals(-7, settings.getDaysUntilPackEnd());
        settings.setStartDate(Phone.daysFromToday(-29));
        assertDay(-1, settings.getCycleStart());
        // A first pill still in the future is itself the cycle start, and the pack ends 3 + 21 =
        // 24 days ahead.
        settings.setStartDate(Phone.daysFromToday(3));
        assertDay(3, settings.getCycleStart());
        assertEquals(24, settings.getDaysUntilPackEnd());
    }

    /** Sets a zone whose clocks go forward an hour on the first day from today and back on the second. */
    private static void daylightSaving(int forward, int back) {
        // Today plus each offset is read in UTC to get the month and day of each switch; the zone
        // itself has a raw offset of zero.
        final Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.setTime(new Date(System.currentTimeMillis() + forward * 86400000L));
        final Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        end.setTime(new Date(System.currentTimeMillis() + back * 86400000L));
        // Day-of-week 0 makes each rule an exact day of the month, with the switch at 02:00 and
        // the default one-hour saving.
        TimeZone.setDefault(new SimpleTimeZone(0, "Test", start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0,
                7200000, end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 7200000));
    }

    @After
    public void restoreZone() {
        // Runs after each test, failed ones included, since the default zone is global to the JVM
        // and would otherwise carry into the next test.
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void packDaysStayWholeAcrossDaylightSaving() {
        // Clocks went forward 3 days ago and go back in 100, so the 23 days since the first pill
        // are one hour short of 23 times 24 hours. The counts must still come out whole: cycle day
        // 2 for Triregol, a pack that ended 2 days ago, and -3 as the last pill day.
        daylightSaving(-3, 100);
        Phone.begin();
        final PillSettings settings = PillSettings.getInstance();
        settings.setBrand(PillBrand.TRIREGOL);
        settings.setStartDate(Phone.daysFromToday(-23));
        assertEquals(2, settings.getCycleDay());
        assertEquals(-2, settings.getDaysUntilPackEnd());
        assertTrue(settings.isActiveDay(Phone.daysFromToday(-3)));
        assertFalse(settings.isActiveDay(Phone.daysFromToday(-2)));

        // After the clocks go back, Mark Pill still marks today's pill.
        daylightSaving(-100, -3);
        // Clocks went back 3 days ago, making that day 25 hours long; Missed followed by Mark Pill
        // must still mark today taken and leave yesterday missed.
        Phone.begin();
        Phone.saveSettings(-10);
        Phone.command("Missed");
        Phone.command("Mark Pill");
        assertSame(DayState.TAKEN, Phone.state(0));
        assertSame(DayState.MISSED, Phone.state(-1));
    }

    @Test
    public void cycleDayCountsFromTheWeekdayExceptForTriregol() {
        Phone.begin();
        final PillSettings settings = PillSettings.getInstance();
        int back = 0;
        // Walks back 0 to 6 days to the latest Wednesday and puts the first pill there. For
        // example, on a Friday back is 2, giving cycle day 4 for the default brand and 2 for
        // Triregol.
        while (Phone.daysFromToday(-back).get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
            back++;
        }
        settings.setStartDate(Phone.daysFromToday(-back));
        assertEquals(back + 2, settings.getCycleDay());
        settings.setBrand(PillBrand.TRIREGOL);
        assertEquals(back, settings.getCycleDay());
    }

    @Test
    public void nextReminderSkipsThePillFreeWeek() {
        Phone.begin();
        final PillSettings settings = PillSettings.getInstance();
        // First pill 23 days ago: pill days ran from -23 to -3 and the pill-free week covers -2 to
        // 4, so the next reminder falls at 07:45 on day 5, whatever the time now.
        settings.setStartDate(Phone.daysFromToday(-23));
        settings.setReminderHour(7);
        settings.setReminderMinute(45);
        final Calendar expected = Phone.daysFromToday(5);
        expected.set(Calendar.HOUR_OF_DAY, 7);
        expected.set(Calendar.MINUTE, 45);
        assertEquals(expected.getTime(), settings.getNextReminderTime().getTime());

        // On the last pill day, an afternoon still belongs to that day.
        final long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
        // minuteOfDay is the UTC minute, so an offset of 900 minus it puts local time at 15:00; at
        // 09:20 UTC, minute 560, the offset is +340 minutes.
        TimeZone.setDefault(new SimpleTimeZone((int) (15 * 60 - minuteOfDay) * 60000, "Test"));
        // With the first pill 20 days ago, today is the last pill day. The reminder keeps minute
        // 45 from above, and at 15:00 tonight's 20:45 is still ahead, so it is not pushed past the
        // pill-free week.
        settings.setStartDate(Phone.daysFromToday(-20));
        settings.setReminderHour(20);
        final Calendar tonight = Phone.daysFromToday(0);
        tonight.set(Calendar.HOUR_OF_DAY, 20);
        tonight.set(Calendar.MINUTE, 45);
        assertEquals(tonight.getTime(), settings.getNextReminderTime().getTime());
    }

    @Test
    public void formatsDaysAndTimes() {
        // Positive counts read as days ahead and negatives as days ago; the singular is used only
        // for a magnitude of one, so zero takes the plural.
        assertEquals("1 day", DateUtil.formatDays(1));
        assertEquals("3 days", DateUtil.formatDays(3));
        assertEquals("1 day ago", DateUtil.formatDays(-1));
        assertEquals("2 days ago", DateUtil.formatDays(-2));
        assertEquals("0 days", DateUtil.formatDays(0));
        // formatTime takes minutes and prints zero-padded hours and minutes, using the magnitude
        // for negatives, so -90 gives 01:30; zero alone prints now.
        assertEquals("02:05", DateUtil.formatTime(125));
        assertEquals("01:30", DateUtil.formatTime(-90));
        assertEquals("10:00", DateUtil.formatTime(600));
        assertEquals("now", DateUtil.formatTime(0));
    }

    @Test
    public void pillTakenAfterMidnightKeepsItsTime() {
        // A zone where it is now five minutes past midnight.
        final long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
        // An offset of 5 minus the UTC minute of day puts local time at 00:05, the first minutes
        // of a new day.
        TimeZone.setDefault(new SimpleTimeZone((int) (5 - minuteOfDay) * 60000, "Test"));
        Phone.begin();
        ReminderController.getInstance().markTaken();
        final DayRecord today = HistoryStore.getInstance().getRecord(Calendar.getInstance());
        // The minute may move on during start-up, hence the window of 5 to 9.
        assertEquals(0, today.getHour());
        final int minute = today.getMinute();
        assertTrue(minute >= 5 && minute < 10);
        final String key = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        // The stored value keeps hour and minute unpadded, as in taken 0:5, under today's date as
        // key.
        assertEquals("taken 0:" + minute, HashtableStore.loadTable("history").get(key));
        Phone.command("History");
        // History shows the midnight hour as 12 AM, with the minute padded to two digits.
        assertTrue(((HistoryList) Phone.current()).getString(0).endsWith(" 12:0" + minute + " AM"));
    }

    @Test
    public void historyKeysReadBackNewestFirst() {
        Phone.begin();
        final Hashtable table = new Hashtable();
        table.put("2025-12-31", "missed");
        table.put("2026-01-02", "taken 12:7");
        table.put("2024-02-29", "taken");
        table.put("2026-01-10", "missed");
        // Writes the history table straight to the record store in no particular order, then
        // restarts so that HistoryStore is rebuilt from it.
        HashtableStore.saveTable(table, "history");
        Phone.restart();
        final HistoryStore history = HistoryStore.getInstance();
        // Keys come back newest first, across years and a leap day.
        assertArrayEquals(new String[] { "2026-01-10", "2026-01-02", "2025-12-31", "2024-02-29" }, history.sortedKeys());

        final DayRecord record = history.getRecordFromKey("2026-01-02");
        final Calendar date = record.getDate();
        assertEquals(2026, date.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, date.get(Calendar.MONTH));
        assertEquals(2, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, date.get(Calendar.HOUR_OF_DAY));
        assertSame(DayState.TAKEN, record.getState());
        assertEquals(12, record.getHour());
        assertEquals(7, record.getMinute());
        // A bare missed value carries no time, and a date with no key at all reads as NORMAL.
        assertFalse(history.getRecordFromKey("2025-12-31").hasTime());
        assertSame(DayState.MISSED, history.getRecordFromKey("2025-12-31").getState());
        assertSame(DayState.NORMAL, history.getRecordFromKey("2025-12-30").getState());
        Phone.command("History");
        final HistoryList list = (HistoryList) Phone.current();
        // History writes medium dates and, where a time is kept, a 12-hour time, so taken 12:7
        // shows as 12:07 PM.
        assertEquals("Jan 10, 2026", list.getString(0));
        assertEquals("Jan 2, 2026 12:07 PM", list.getString(1));
        assertEquals("Dec 31, 2025", list.getString(2));
        assertEquals("Feb 29, 2024", list.getString(3));
    }

    @Test
    public void pastDaysAreStoredWithoutTimeAndNormalDaysNotAtAll() {
        Phone.begin();
        // First pill yesterday, with the reminder twelve hours off; Missed then leaves yesterday
        // marked missed.
        Phone.saveSettings(-1);
        Phone.command("Missed");
        Phone.command("Mark Pill");
        // After the third press today's entry is gone from the table, so the only stored key is
        // yesterday's, kept as a bare missed value without a time.
        Phone.command("Mark Pill");
        Phone.command("Mark Pill");
        final Hashtable stored = HashtableStore.loadTable("history");
        assertEquals(1, stored.size());
        assertEquals("missed", stored.get(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(
                Phone.daysFromToday(-1).getTime())));
    }

    @Test
    public void tablesRoundTripThroughTheRecordStore() {
        Phone.begin();
        // The history store is opened at start and holds no record yet.
        assertTrue(HashtableStore.loadTable("history").isEmpty());
        final Hashtable table = new Hashtable();
        table.put("2026-03-01", "taken 9:5");
        HashtableStore.saveTable(table, "history");
        table.put("2026-03-02", "missed");
        // The second save under the same name must leave exactly the two entries of the current
        // table.
        HashtableStore.saveTable(table, "history");
        assertEquals(table, HashtableStore.loadTable("history"));
    }

    @Test
    public void nearestPillInEachDirection() {
        Phone.begin();
        final PersistentSettings settings = (PersistentSettings) PillSettings.getInstance();
        // Gederal: a column of pills at x 69 and one at x 6, with 26 pixels between rows.
        assertEquals(4, settings.findNearestPill(5, Canvas.UP));
        // UP and DOWN step within the column, LEFT crosses to the other column, and RIGHT from 13
        // comes back to 5.
        assertEquals(6, settings.findNearestPill(5, Canvas.DOWN));
        assertEquals(13, settings.findNearestPill(5, Canvas.LEFT));
        assertEquals(5, settings.findNearestPill(13, Canvas.RIGHT));
        // With no pill further right, or for FIRE, which is no direction, the index passed in
        // comes back unchanged.
        assertEquals(5, settings.findNearestPill(5, Canvas.RIGHT));
        assertEquals(5, settings.findNearestPill(5, Canvas.FIRE));
    }
}
