/*
 * Entry point of the pill-reminder MIDlet. startApp loads the stored settings and history, builds
 * the main canvas and hands it to the reminder controller as its view, and starts a one-second
 * timer that runs ReminderTask. It then picks the first screen: it exits on a disallowed platform,
 * shows the disclaimer until setup is complete, shows the passcode form if a passcode is set, and
 * otherwise shows the main canvas. Other code reaches showScreen through the static instance. On
 * pause or destroy, the timer stops and the next reminder time is registered as a push alarm.
 */
package com.telnelio.pillreminder.javame.midlet;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppNavigator;
import unnamed.DisclaimerForm;
import unnamed.HistoryList;
import unnamed.MainCanvas;
import unnamed.PasscodeForm;
import unnamed.PersistentHistory;
import unnamed.PersistentSettings;
import unnamed.PillSettings;
import unnamed.PlatformCheck;
import unnamed.ReminderController;
import unnamed.ResultCallback;
import unnamed.SettingsForm;
import unnamed.TxtReaderForm;

public class PillReminderApp extends MIDlet implements AppNavigator {

    /**
     * Set in startApp and returned by getInstance, so other code can switch screens. It stays null
     * until the MIDlet has started.
     */
    private static AppNavigator instance = null;
    private Display display = null;
    /**
     * Package-visible so ReminderTask can repaint it on every tick.
     */
    MainCanvas canvas = null;
    /**
     * Created on the first visit and reused after that; the other forms are built anew on each
     * visit.
     */
    private HistoryList calendarScreen = null;
    private Timer timer = null;

    protected void startApp()
    {
        display = Display.getDisplay(this);
        instance = this;

        // The controller's constructor captures the settings and history singletons, so both are
        // obtained and loaded before the controller is first requested.
        final PersistentSettings settings = (PersistentSettings) PersistentSettings.getInstance();
        settings.loadSettings();

        final PersistentHistory history = (PersistentHistory) PersistentHistory.getInstance();
        history.loadHistory();

        final ReminderController controller = ReminderController.getInstance();

        canvas = new MainCanvas();

        controller.setView(canvas);

        // A cancelled Timer cannot be reused, so each start creates a new one. The task first runs
        // after one second, then every second.
        timer = new Timer();
        timer.schedule(new ReminderTask(this), 1000, 1000);

        if (!PlatformCheck.isAllowedPlatform()) {
            // exitApp goes through destroyApp, which cancels the timer started just above.
            exitApp();
        } else if (!settings.isSetupComplete()) {
            showScreen(AppNavigator.ID_DISCLAIMER, null, null);
        } else if (settings.hasPasscode()) {
            showScreen(AppNavigator.ID_PASSCODE, null, null);
        } else {
            showScreen(AppNavigator.ID_MAIN, null, null);
        }
    }

    protected void pauseApp()
    {
        scheduleAlarm();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        scheduleAlarm();
    }

    public static AppNavigator getInstance() {
        return instance;
    }

    public final void showScreen(int screenId, Object data, Alert alert) {
        Displayable screen = null;
        // An unknown id returns without changing the display.
        switch (screenId) {
            case AppNavigator.ID_SETTINGS:
                screen = new SettingsForm();
                break;
            case AppNavigator.ID_MAIN:
                screen = canvas;
                break;
            case AppNavigator.ID_CALENDAR:
                if (calendarScreen == null) {
                    calendarScreen = new HistoryList();
                }
                screen = calendarScreen;
                break;
            case AppNavigator.ID_TXT_READER:
                screen = new TxtReaderForm();
                break;
            case AppNavigator.ID_PASSCODE:
                screen = new PasscodeForm();
                break;
            case AppNavigator.ID_DISCLAIMER:
                screen = new DisclaimerForm();
                break;
            default:
                return;
        }
        // Screens that take a result get data before they are shown.
        if (screen instanceof ResultCallback) {
            ((ResultCallback) screen).handleResult(data);
        }
        if (alert == null) {
            display.setCurrent(screen);
        } else {
            // The alert is shown first, and the screen follows when the alert is dismissed.
            display.setCurrent(alert, screen);
        }
    }

    public final void showAlert(int alertId, Alert alert) {
        // alertId is not used: every alert is shown over the main canvas.
        showScreen(ID_MAIN, null, alert);
    }

    public final void navigateTo(int screenId) {
        showScreen(screenId, null, null);
    }

    public final Display getDisplay() {
        return display;
    }

    public final void exitApp() {
        try {
            destroyApp(true);
        }
        catch (MIDletStateChangeException ex) {
        }
        notifyDestroyed();
    }

    private void scheduleAlarm() {
        // Stops the per-second ticks; if the MIDlet resumes, startApp makes a fresh timer.
        timer.cancel();

        if (PlatformCheck.isAllowedPlatform()) {
            final PillSettings settings = PillSettings.getInstance();
            final Calendar nextReminderTime = settings.getNextReminderTime();
            long t = 0;
            if (nextReminderTime != null) {
                final Date date = nextReminderTime.getTime();
                t = date.getTime();
            }
            // The alarm is registered under this MIDlet's own class name, so the platform launches
            // this MIDlet when the alarm is due.
            final String name = this.getClass().getName();
            try {
                PushRegistry.registerAlarm(name, t);
            } catch (ConnectionNotFoundException ex) {
            } catch (ClassNotFoundException ex) {
            } catch (Exception ex) {
            }
        }
    }
}
