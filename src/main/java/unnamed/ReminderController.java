package unnamed;

import java.util.Calendar;

/**
 * Singleton. Settings and history are captured on the first getInstance, so both shared instances
 * must exist before that call.
 */
public final class ReminderController {

    private static ReminderController instance = null;

    private boolean alertShown = false;
    private ReminderView view = null;
    private PillSettings settings = null;
    private HistoryStore history = null;

    private ReminderController() {
        settings = PillSettings.getInstance();
        history = HistoryStore.getInstance();
    }

    public static ReminderController getInstance() {
        if (instance == null) {
            instance = new ReminderController();
        }
        return instance;
    }

    /**
     * Must be called before refreshAll or updateView, which both use the view unchecked.
     */
    public final void setView(ReminderView v) {
        view = v;
    }

    public final void refreshAll() {
        final int missed = settings.countMissedDays();
        if (missed > 0) {
            view.showMissedCount(missed);
        }

        redrawCalendar();
        updateView();
    }

    public final void updateView() {
        final int daysUntilPackEnd = settings.getDaysUntilPackEnd();

        // Show the days left in the current pack, if any
        if (daysUntilPackEnd <= 0) {
            view.clearNextDate();
        } else {
            view.setNextDate(DateUtil.formatDays(daysUntilPackEnd));
            view.showNextDate();
        }

        // Show the warning one day and eight days before the pack ends
        if (daysUntilPackEnd == 1 || daysUntilPackEnd == 8) {
            view.showWarning();
        } else {
            view.hideWarning();
        }

        boolean isMissed = false;

        if (daysUntilPackEnd <= 0) {
            // In the pill-free week: show the days until the next pack
            view.setStatus(DateUtil.formatDays(DateUtil.DAYS_WITHOUT_PILLS + daysUntilPackEnd));

        } else {

            // We must be in the middle of a pack
            // What does history say about today?
            final Calendar today = Calendar.getInstance();
            final DayRecord record = history.getRecord(today);

            if (record.getState() == DayState.NORMAL) {

                final int minutesUntilReminder = settings.getMinutesUntilReminder();

                // Show the number of minutes until next pill time
                view.setStatus(DateUtil.formatTime(minutesUntilReminder));

                // The timer runs every second, so the minute reads 0 for about 60 ticks;
                // alertShown keeps the alert to one play, and any other minute re-arms it.
                if (minutesUntilReminder == 0) {
                    if (!alertShown) {
                        alertShown = true;
                        // Play the reminder alert once
                        view.playAlert();
                    }
                } else {
                    alertShown = false;
                    if (minutesUntilReminder < 0) {
                        isMissed = true;
                    }
                }
            } else {
                // The state has been 'taken', 'missed', or whatever.
                if (daysUntilPackEnd == 1) {
                    // Today's pill is recorded and it is the last of the pack: the next pill comes
                    // after the 7 pill-free days, on day 8.
                    view.setStatus(DateUtil.formatDays(8));
                } else {
                    view.setStatus("tomorrow");
                }
            }
        }

        if (isMissed) {
            view.setMissedFlag(true);
        } else {
            view.setMissedFlag(false);
        }
    }

    /**
     * Records today as taken together with the current hour and minute.
     */
    public final void markTaken() {
        history.markToday(DayState.TAKEN);
        redrawCalendar();
    }

    public final void redrawCalendar() {
        view.refreshCalendar();
    }
}
