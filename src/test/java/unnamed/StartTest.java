package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Starting, locking, keeping and ending the app, on each stand-in phone. */
public class StartTest {

    @Test
    public void firstStartShowsDisclaimerUntilAccepted() {
        Phone.start("phone240x320");
        final Form disclaimer = (Form) Phone.current();
        assertTrue(disclaimer instanceof DisclaimerForm);
        // The disclaimer's first item holds the whole text file unchanged.
        assertEquals(ResourceLoader.readText("/txt/disclaimer.txt"), ((StringItem) disclaimer.get(0)).getText());
        Phone.command("Ok");
        assertTrue(PillSettings.getInstance().isSetupComplete());
        Phone.canvas();
        // Once the disclaimer is accepted, a restart goes straight to the main screen.
        Phone.restart();
        Phone.canvas();
    }

    private static void setPasscode(String code, String confirmation) {
        final SettingsForm form = Phone.settings();
        ((TextField) Phone.item(form, "Passcode")).setString(code);
        // With no confirmation given, the Confirmation field keeps whatever the form shows.
        if (confirmation != null) {
            ((TextField) Phone.item(form, "Confirmation")).setString(confirmation);
        }
        Phone.command("Save");
    }

    private static void unlock(String code, boolean opens) {
        Phone.restart();
        final PasscodeForm form = (PasscodeForm) Phone.current();
        ((TextField) form.get(0)).setString(code);
        Phone.command("Enter");
        // A wrong code ends the app rather than asking again, which running() then reports.
        assertEquals(opens, Phone.running());
    }

    @Test
    public void passcodeLocksTheNextStarts() {
        Phone.begin();
        // Codes that differ lock nothing, so the next start goes straight to the main screen.
        setPasscode("1234", "4321");
        Phone.restart();
        Phone.canvas();

        setPasscode("1234", "1234");
        unlock("9999", false);
        Phone.restart();
        // Cancel at the prompt ends the app as well.
        Phone.command("Cancel");
        assertFalse(Phone.running());
        unlock("1234", true);
        Phone.canvas();

        // Saving with Confirmation left as shown takes the lock off again.
        setPasscode("1234", null);
        Phone.restart();
        Phone.canvas();
    }

    @Test
    public void settingsAndHistoryOutlastARestart() {
        Phone.begin();
        // Brand index 5 is Triregol, and day 0 makes today the first pill.
        Phone.saveSettings(5, 0, 21, 30, "Pill time");
        Phone.command("Mark Pill");
        final Calendar start = DateUtil.today();
        Phone.restart();
        Phone.canvas();
        final PillSettings settings = PillSettings.getInstance();
        assertSame(PillBrand.TRIREGOL, settings.getBrand());
        assertEquals(start.getTime(), settings.getStartDate().getTime());
        assertEquals(21, settings.getReminderHour());
        assertEquals(30, settings.getReminderMinute());
        assertEquals("Pill time", settings.getPrompt());
        assertSame(DayState.TAKEN, Phone.state(0));
    }

    private static void assertAlarm(Calendar before, int days, int hour, int minute) {
        // Phone.alarms collects every alarm the app registered; only the last one is checked.
        final Object[] alarm = (Object[]) Phone.alarms.lastElement();
        assertEquals(Phone.MIDLET, alarm[0]);
        // before is changed in place; for example, with before at midnight, days 8 and 00:00, the
        // expected time is midnight eight days on.
        final Calendar expected = before;
        expected.add(Calendar.DAY_OF_MONTH, days);
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, minute);
        final long time = ((Long) alarm[1]).longValue();
        // The day may change during the test.
        if (time != expected.getTime().getTime()) {
            // If the day turned between reading before and registering the alarm, the alarm must
            // match one day later exactly.
            expected.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals(expected.getTime().getTime(), time);
        }
    }

    private static boolean timerTicks() {
        // The canvas flips the selected stroke on a timer, so any change within 2.5 seconds shows
        // that the timer runs.
        final boolean stroke = MainCanvas.getStrokeSelected();
        final long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            if (MainCanvas.getStrokeSelected() != stroke) {
                return true;
            }
            Thread.yield();
        }
        return false;
    }

    @Test
    public void pauseAndExitHandTheNextReminderToThePushRegistry() {
        Phone.begin();
        // Today is the pack's last pill day.
        Phone.saveSettings(-20, 23, 59);
        Phone.command("Taken");
        assertTrue(timerTicks());
        Calendar before = DateUtil.today();
        // Pausing stops the timer and registers tonight's 23:59 reminder, which is still ahead on
        // the last pill day.
        Phone.pause();
        assertFalse(timerTicks());
        assertAlarm(before, 0, 23, 59);

        Phone.restart();
        Phone.saveSettings(-20, 0, 0);
        before = DateUtil.today();
        // A reminder at 00:00 has already passed unless it is exactly minute 0, so this is read
        // before Exit. Once it has passed, the next pill day is day 8: a first pill 20 days back
        // plus the 28-day cycle.
        final boolean passed = Phone.minuteOfDay() > 0;
        Phone.command("Exit");
        assertFalse(Phone.running());
        assertFalse(timerTicks());
        // Past the reminder time, the pill-free week is skipped.
        assertAlarm(before, passed ? 8 : 0, 0, 0);
    }

    @Test
    public void eachPhoneGetsItsImageSet() {
        final String[] phones = { "240x320", "240x260", "480x320" };
        for (int i = 0; i < phones.length; i++) {
            Phone.start("phone" + phones[i]);
            Phone.command("Ok");
            Phone.canvas();
            assertEquals("/" + phones[i] + "/", ((PersistentSettings) PillSettings.getInstance()).getScreenSuffix());
            assertFalse(org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().isFullScreenMode());
        }
    }

    @Test
    public void blackBerryEndsTheAppAtStart() {
        // Set before the start, this platform name makes the app end at once; the finally block
        // writes back MicroEmulator for the other tests.
        System.setProperty("microedition.platform", "BlackBerry9700");
        try {
            Phone.start("phone240x320");
            assertFalse(Phone.running());
        } finally {
            System.setProperty("microedition.platform", "MicroEmulator");
        }
    }
}
