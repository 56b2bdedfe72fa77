package unnamed;

import static org.junit.Assert.fail;

import com.telnelio.pillreminder.javame.midlet.PillReminderApp;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.io.PushRegistryDelegate;

/**
 * The test host: starts the MIDlet in MicroEmulator, headless, on a stand-in phone from stubs/, and
 * acts on the screens it shows as the phone's keys and soft keys would.
 */
final class Phone {

    static final String MIDLET = "com.telnelio.pillreminder.javame.midlet.PillReminderApp";

    /** Alarms handed to the push registry, each as { class name, time }. */
    static final Vector alarms = new Vector();

    static {
        ImplFactory.register(PushRegistryDelegate.class, new AlarmRecorder());
    }

    private Phone() {
    }

    /** Starts the MIDlet on the given stand-in phone with empty record stores. */
    static void start(String phone) {
        stop();
        newRun();
        Headless.main(new String[] { "--quiet", "--device", phone + "/device.xml", "--rms", "memory",
                "--appclassloader", "system", MIDLET });
        settle();
    }

    /** A first start on the 240x320 phone, past the disclaimer. */
    static MainCanvas begin() {
        start("phone240x320");
        command("Ok");
        return canvas();
    }

    /** Starts the MIDlet again, as a new run on the same phone and record stores. */
    static void restart() {
        stop();
        newRun();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        settle();
    }

    /** Ends the running MIDlet through its own exit. */
    static void stop() {
        if (running()) {
            app().exitApp();
        }
    }

    static boolean running() {
        return PillReminderApp.getInstance() != null && MIDletBridge.getMIDletContext() != null
                && !MIDletBridge.getMIDletContext().isLauncher();
    }

    /** A phone runs each start in a new VM, so the shared instances are made anew. */
    private static void newRun() {
        PillSettings.instance = null;
        HistoryStore.instance = null;
        try {
            final Field f = ReminderController.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static PillReminderApp app() {
        return (PillReminderApp) PillReminderApp.getInstance();
    }

    static Displayable current() {
        settle();
        return app().getDisplay().getCurrent();
    }

    static MainCanvas canvas() {
        final Displayable d = current();
        if (!(d instanceof MainCanvas)) {
            fail("main screen expected, shown: " + d);
        }
        return (MainCanvas) d;
    }

    /** Waits until the display's event queue has run what was put in it so far, three rounds deep. */
    static void settle() {
        if (!running()) {
            return;
        }
        for (int round = 0; round < 3; round++) {
            final boolean[] ran = { false };
            app().getDisplay().callSerially(new Runnable() {
                public void run() {
                    synchronized (ran) {
                        ran[0] = true;
                        ran.notifyAll();
                    }
                }
            });
            synchronized (ran) {
                final long end = System.currentTimeMillis() + 5000;
                while (!ran[0] && System.currentTimeMillis() < end) {
                    try {
                        ran.wait(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    /** The emulator's side of the app's display, where the phone's keys and soft keys arrive. */
    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess((MIDlet) app()).getDisplayAccess();
    }

    /** Chooses the command with this label on the screen shown, as its soft key would. */
    static void command(String label) {
        final DisplayAccess da = access();
        settle();
        final Vector commands = da.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            final Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                da.commandAction(c, da.getCurrent());
                settle();
                return;
            }
        }
        fail("no command " + label + " on " + da.getCurrent());
    }

    /** Presses and releases the key of a game action, as the phone's keypad would. */
    static void key(int gameAction) {
        final DisplayAccess da = access();
        final int code = canvas().getKeyCode(gameAction);
        da.keyPressed(code);
        da.keyReleased(code);
        settle();
    }

    /** Presses the pointer at one point of the display and releases it at another. */
    static void tap(int x, int y, int releaseX, int releaseY) {
        final DisplayAccess da = access();
        da.pointerPressed(x, y);
        da.pointerReleased(releaseX, releaseY);
        settle();
    }

    /** The colour the emulator shows at a point of the display. */
    static int pixel(int x, int y) {
        final int[] rgb = new int[1];
        ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Item item(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                return form.get(i);
            }
        }
        throw new AssertionError("no item " + label);
    }

    static DateField dateField(Form form, int n) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof DateField && n-- == 0) {
                return (DateField) form.get(i);
            }
        }
        throw new AssertionError("no date field");
    }

    /** Opens Settings from the main screen, as its Settings command does. */
    static SettingsForm settings() {
        command("Settings");
        return (SettingsForm) current();
    }

    /** Fills in Settings as a user would and saves: the first pill that many days from today. */
    static void saveSettings(int brand, int firstPillDay, int reminderHour, int reminderMinute, String message) {
        fillSettings(settings(), brand, firstPillDay, reminderHour, reminderMinute, message);
        command("Save");
    }

    static void fillSettings(SettingsForm form, int brand, int firstPillDay, int reminderHour, int reminderMinute,
            String message) {
        ((ChoiceGroup) item(form, "Brand")).setSelectedIndex(brand, true);
        // This emulator's DateField keeps no label: the first is the first pill's date, the second
        // the reminder time.
        dateField(form, 0).setDate(daysFromToday(firstPillDay).getTime());
        final Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, reminderHour);
        time.set(Calendar.MINUTE, reminderMinute);
        dateField(form, 1).setDate(time.getTime());
        ((TextField) item(form, "Reminder Message (customizable)")).setString(message);
    }

    static void saveSettings(int firstPillDay, int reminderHour, int reminderMinute) {
        saveSettings(0, firstPillDay, reminderHour, reminderMinute, "Have you taken your pill?");
    }

    /** Saves a first pill date, with the reminder twelve hours away so that it stays quiet. */
    static void saveSettings(int firstPillDay) {
        final int quiet = (minuteOfDay() + 720) % 1440;
        saveSettings(firstPillDay, quiet / 60, quiet % 60);
    }

    /** Waits, if need be, until the day has at least two minutes before and after, so it stays. */
    static void awayFromMidnight() {
        while (minuteOfDay() < 2 || minuteOfDay() > 1437) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static int minuteOfDay() {
        final Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    static DayState state(int dayFromToday) {
        return HistoryStore.getInstance().getRecord(daysFromToday(dayFromToday)).getState();
    }

    static void pause() {
        MIDletBridge.getMIDletAccess((MIDlet) app()).pauseApp();
    }

    /** Reads a field of a screen that it shows but has no getter for. */
    static Object shown(Object screen, String field) {
        try {
            final Field f = screen.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Midnight that many calendar days from today. */
    static Calendar daysFromToday(int days) {
        final Calendar day = DateUtil.today();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /** Records the alarms that the emulator's own registry would decline. */
    private static final class AlarmRecorder implements Implementation, PushRegistryDelegate {
        public long registerAlarm(String midlet, long time) {
            alarms.addElement(new Object[] { midlet, Long.valueOf(time) });
            return 0;
        }

        public void registerConnection(String connection, String midlet, String filter) {
        }

        public boolean unregisterConnection(String connection) {
            return false;
        }

        public String[] listConnections(boolean available) {
            return new String[0];
        }

        public String getMIDlet(String connection) {
            return null;
        }

        public String getFilter(String connection) {
            return null;
        }
    }
}
