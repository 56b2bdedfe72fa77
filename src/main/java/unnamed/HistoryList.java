package unnamed;

import com.telnelio.pillreminder.javame.midlet.PillReminderApp;

import java.util.Calendar;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * List for displaying the dose history.
 */
public final class HistoryList extends List implements CommandListener, ResultCallback {
    /** Month names. */
    private static String[] MONTH_NAMES = {
        "Jan",
        "Feb",
        "Mar",
        "Apr",
        "May",
        "Jun",
        "Jul",
        "Aug",
        "Sept",
        "Oct",
        "Nov",
        "Dec"
    };

    /** Command that navigates to the "main" app screen. */
    private Command backCommand = null;


    /** Default constructor. */
    public HistoryList() {
        super("History", Choice.IMPLICIT);
        this.setCommandListener(this);

        backCommand = new Command("Back", Command.BACK, 1);
        this.addCommand(backCommand);
    }

    /**
     * Responds to command actions.
     * @param command The command that was actioned.
     * @param item The item associated with the command action.
     */
    public final void commandAction(final Command command, final Displayable item) {
        if (command == backCommand) {
            PillReminderApp.getInstance().navigateTo(AppNavigator.ID_MAIN);
        }
    }

    /**
     * Performs any final initialization that need to take place before the
     * screen can be shown.
     *
     * @param payload Data to be consumed in order to initialize the screen
     */
    public final void handleResult(final Object payload) {
        // The list is cleared so that showing it again does not duplicate rows.
        this.deleteAll();

        // Display a message if there is no data.
        final HistoryStore dataStore = HistoryStore.getInstance();
        final String[] pastDays = dataStore.sortedKeys();

        if (pastDays.length == 0) {
            // The placeholder row has no icon.
            this.append("No items in History", null);
            return;
        }

        // Construct a string representation for each element in the list.
        for (int i = 0; i < pastDays.length; i++) {
            final DayRecord record = dataStore.getRecordFromKey(pastDays[i]);
            final Calendar dayDate = record.getDate();
            // The capacity is only a starting size; the buffer grows if needed.
            final StringBuffer dateString = new StringBuffer(22);

            // Stringify the date (minus the time).
            dateString.append(MONTH_NAMES[dayDate.get(Calendar.MONTH)]);
            dateString.append(" ");
            dateString.append(String.valueOf(dayDate.get(Calendar.DAY_OF_MONTH)));
            dateString.append(", ");
            dateString.append(String.valueOf(dayDate.get(Calendar.YEAR)));

            // Append some information about the time, if it is present.
            if (record.hasTime()) {
                dateString.append(" ");
                // Noon and midnight show as 12 on a 12-hour clock.
                dateString.append(String.valueOf(record.getHour() % 12 == 0 ? 12 : record.getHour() % 12));
                dateString.append(":");

                if (record.getMinute() < 10) {
                    dateString.append("0");       //Prefix with 0 if less than ten minutes
                }
                dateString.append(String.valueOf(record.getMinute()));
                dateString.append(" ");
                // Hour 0 shows as 12 AM and hour 13 as 1 PM.
                dateString.append(record.getHour() < 12 ? "AM" : "PM");
            }

            // Make the icon represent the outcome.
            final String iconName = record.getState() == DayState.TAKEN ? "Tick.png" : "Cross.png";
            this.append(dateString.toString(), ResourceLoader.loadScreenImage(iconName));
        }
    }
}
