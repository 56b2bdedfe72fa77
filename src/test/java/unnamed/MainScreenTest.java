/*
 * Tests the main screen through the Phone helper. Phone.begin gives the canvas, saveSettings
 * changes the settings, and command, key and tap act on the phone. Phone.shown reads a field of
 * the canvas and Phone.state reads a day's state. The status tests call updateView themselves
 * before checking text and boxes, and the reminder tests poll the current displayable.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** The main screen: its status, marking pills, moving the selection and the reminders. */
public class MainScreenTest {

    /**
     * Answers a pending MarkDayAlert with "Missed" and does nothing when another displayable is
     * current.
     */
    private static void dismissMarkDayAlert() {
        if (Phone.current() instanceof MarkDayAlert) {
            Phone.command("Missed");
        }
    }

    /** The status for a reminder that many minutes away, allowing for the minute changing. */
    private static void assertTimeStatus(MainCanvas canvas, int reminder, int before) {
        final String status = (String) Phone.shown(canvas, "primaryText");
        // The time left is first measured from the minute read before the update. If the clock
        // moved on since then, it is measured again from the current minute. For example, a
        // reminder at 600 read at 475 expects 125 minutes, or 124 once the minute is 476.
        if (!status.equals(DateUtil.formatTime(reminder - before))) {
            assertEquals(DateUtil.formatTime(reminder - Phone.minuteOfDay()), status);
        }
    }

    private static void assertBoxes(MainCanvas canvas, String nextDate, boolean warning, boolean missed) {
        // The secondary text must be shown exactly when nextDate is non-null. The warning flag is
        // checked against the bottom box and the missed flag against the thick box.
        assertEquals(nextDate != null, Phone.shown(canvas, "showSecondaryText"));
        if (nextDate != null) {
            assertEquals(nextDate, Phone.shown(canvas, "secondaryText"));
        }
        assertEquals(Boolean.valueOf(warning), Phone.shown(canvas, "showBottomBox"));
        assertEquals(Boolean.valueOf(missed), Phone.shown(canvas, "thickBox"));
    }

    /**
     * Checks the primary text only when status is non-null, and always expects no thick box.
     */
    private static void status(MainCanvas canvas, int firstPillDay, String status, String nextDate, boolean warning) {
        // Away from midnight, a reminder at 23:59 is always ahead.
        Phone.saveSettings(firstPillDay, 23, 59);
        dismissMarkDayAlert();
        ReminderController.getInstance().updateView();
        if (status != null) {
            assertEquals(status, Phone.shown(canvas, "primaryText"));
        }
        assertBoxes(canvas, nextDate, warning, false);
    }

    @Test
    public void statusFollowsTheReminderAndThePack() {
        final MainCanvas canvas = Phone.begin();
        final ReminderController controller = ReminderController.getInstance();
        Phone.awayFromMidnight();
        int now = Phone.minuteOfDay();
        // Capping at 1439, the last minute of the day, keeps the hour and minute valid. For
        // example, minute 600 gives 725, which is 12:05.
        final int ahead = Math.min(now + 125, 1439);
        Phone.saveSettings(0, ahead / 60, ahead % 60);
        controller.updateView();
        assertTimeStatus(canvas, ahead, now);
        assertBoxes(canvas, "21 days", false, false);

        now = Phone.minuteOfDay();
        // Flooring at 0 keeps the overdue reminder a valid time. A reminder already past must show
        // the thick box.
        final int overdue = Math.max(now - 90, 0);
        Phone.saveSettings(0, overdue / 60, overdue % 60);
        controller.updateView();
        assertTimeStatus(canvas, overdue, now);
        assertBoxes(canvas, "21 days", false, true);

        status(canvas, -23, "5 days", null, false);
        status(canvas, -13, null, "8 days", true);
        status(canvas, -20, null, "1 day", true);
        Phone.command("Mark Pill");
        controller.updateView();
        assertEquals("8 days", Phone.shown(canvas, "primaryText"));
        status(canvas, -12, "tomorrow", "9 days", false);
    }

    /** Presses the pointer on one day's pill and releases it on another's. */
    private static void tapPill(MainCanvas canvas, int pressedDay, int releasedDay) {
        final PersistentSettings settings = (PersistentSettings) PillSettings.getInstance();
        // Pack days are shifted by the day offset and wrapped into the 21 pill positions. For
        // example, day 1 with offset 20 gives (1 + 20) % 21 = 0.
        final int[] pressed = settings.getPillCoords((pressedDay + settings.getDayOffset()) % 21);
        final int[] released = settings.getPillCoords((releasedDay + settings.getDayOffset()) % 21);
        final int[] origin = (int[]) Phone.shown(canvas, "originOffset");
        // The origin converts pill coordinates to canvas coordinates, and the extra 5 pixels place
        // the touch inside the pill rather than on its corner.
        Phone.tap(origin[0] + pressed[0] + 5, origin[1] + pressed[1] + 5, origin[0] + released[0] + 5,
                origin[1] + released[1] + 5);
    }

    private static void tapPill(MainCanvas canvas, int dayOfPack) {
        tapPill(canvas, dayOfPack, dayOfPack);
    }

    @Test
    public void markingCyclesAPillsState() {
        final MainCanvas canvas = Phone.begin();
        Phone.saveSettings(-2);
        Phone.command("Missed");

        // Today's pill is selected on showing the main screen.
        Phone.command("Mark Pill");
        // Mark Pill and the FIRE key both step today's pill from normal to taken to missed and
        // back to normal.
        assertSame(DayState.TAKEN, Phone.state(0));
        Phone.key(Canvas.FIRE);
        assertSame(DayState.MISSED, Phone.state(0));
        Phone.command("Mark Pill");
        assertSame(DayState.NORMAL, Phone.state(0));

        // tapPill counts days from the first pill at day -2, while state counts from today, so
        // pack day 1 is state(-1).
        tapPill(canvas, 1);
        assertSame(DayState.TAKEN, Phone.state(-1));
        tapPill(canvas, 1);
        assertSame(DayState.MISSED, Phone.state(-1));
        tapPill(canvas, 1);
        // For this past day, taps alternate between taken and missed without going back to normal.
        assertSame(DayState.TAKEN, Phone.state(-1));
        // Pack day 3 is tomorrow, and its tap leaves it normal.
        tapPill(canvas, 3);
        assertSame(DayState.NORMAL, Phone.state(1));
        // Released on another pill, a press marks nothing.
        tapPill(canvas, 1, 2);
        assertSame(DayState.TAKEN, Phone.state(-1));
        assertSame(DayState.NORMAL, Phone.state(0));

        // The history store's entries must match the table saved under "history".
        assertEquals(HistoryStore.getInstance().entries, HashtableStore.loadTable("history"));
    }

    @Test
    public void arrowKeysMoveToTheNearestPill() {
        final MainCanvas canvas = Phone.begin();
        Phone.saveSettings(5, 0, 12, 0, "");
        // TriRegol's first pill of the pack is top left, with the next one below it.
        assertEquals(0, Phone.shown(canvas, "selectedDay"));
        Phone.key(Canvas.DOWN);
        assertEquals(1, Phone.shown(canvas, "selectedDay"));
        Phone.key(Canvas.UP);
        Phone.key(Canvas.RIGHT);
        // In Triregol's table, pill 10 at (31, 6) is 24 pixels right of pill 0 at (7, 6). Every
        // other pill to the right within 40 pixels vertically is farther away.
        assertEquals(10, Phone.shown(canvas, "selectedDay"));
    }

    private static ReminderAlert awaitReminder(String message) throws InterruptedException {
        // Each attempt sets the reminder to the current minute and polls 25 times at 100 ms.
        // Retrying covers the minute turning over before the reminder fires.
        for (int attempt = 0; attempt < 3; attempt++) {
            final int now = Phone.minuteOfDay();
            Phone.saveSettings(0, 0, now / 60, now % 60, message);
            for (int wait = 0; wait < 25; wait++) {
                final Displayable shown = Phone.current();
                if (shown instanceof ReminderAlert) {
                    return (ReminderAlert) shown;
                }
                Thread.sleep(100);
            }
        }
        throw new AssertionError("no reminder");
    }

    @Test
    public void reminderAsksOnceAtItsMinute() throws InterruptedException {
        Phone.begin();
        Phone.awayFromMidnight();
        assertEquals("Pill o'clock", awaitReminder("Pill o'clock").getString());
        Phone.command("No");
        assertSame(DayState.NORMAL, Phone.state(0));
        // After answering No, the main canvas must still be current later in that minute, so the
        // reminder is not shown twice.
        Thread.sleep(2500);
        assertTrue(Phone.current() instanceof MainCanvas);

        // Another minute re-arms it.
        Phone.saveSettings(0);
        Thread.sleep(1500);
        awaitReminder("Pill o'clock");
        final Calendar before = Calendar.getInstance();
        Phone.command("Yes");
        final DayRecord today = HistoryStore.getInstance().getRecord(before);
        assertSame(DayState.TAKEN, today.getState());
        assertEquals(before.get(Calendar.HOUR_OF_DAY), today.getHour());
        final int minute = today.getMinute();
        // The minute may turn over between reading the time and answering Yes, so either minute is
        // accepted.
        assertTrue(minute == before.get(Calendar.MINUTE) || minute == Calendar.getInstance().get(Calendar.MINUTE));
        assertTrue(Phone.current() instanceof MainCanvas);
    }

    @Test
    public void unmarkedPastDaysAreAskedAbout() {
        Phone.begin();
        Phone.saveSettings(-1);
        assertEquals("This is a day in the past which is unmarked. How should it be marked?",
                ((MarkDayAlert) Phone.current()).getString());
        Phone.command("Missed");
        assertSame(DayState.MISSED, Phone.state(-1));
        assertSame(DayState.NORMAL, Phone.state(0));

        Phone.command("Mark Pill");
        // Days -3 and -2 are unmarked, while day -1 is already missed, hence two days. "Taken"
        // marks both and leaves day -1 missed.
        Phone.saveSettings(-3);
        assertEquals("There are 2 days in the past which are unmarked. How should they be marked?",
                ((MarkDayAlert) Phone.current()).getString());
        Phone.command("Taken");
        assertSame(DayState.TAKEN, Phone.state(-3));
        assertSame(DayState.TAKEN, Phone.state(-2));
        assertSame(DayState.MISSED, Phone.state(-1));
        assertSame(DayState.TAKEN, Phone.state(0));
        Phone.canvas();
    }
}
