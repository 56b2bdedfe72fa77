/*
 * Display callbacks driven by ReminderController. Its updateView and refreshAll choose which of
 * these to call on each tick.
 */
package unnamed;

public interface ReminderView {
    public void clearNextDate();
    public void showNextDate();
    public void hideWarning();
    public void showWarning();
    public void setNextDate(String t);
    public void setStatus(String t);
    public void setMissedFlag(boolean isMissed);
    public void refreshCalendar();
    public void playAlert();
    public void showMissedCount(int missed);
}
