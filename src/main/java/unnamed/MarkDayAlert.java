package unnamed;

import com.telnelio.pillreminder.javame.midlet.PillReminderApp;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * An alert asking the user how to mark the unmarked days in the past.
 */
public final class MarkDayAlert extends Alert implements CommandListener {
    /** Command for marking a number of days "taken". */
    private Command takenCommand = null;

    /** Command for marking a number of days "missed". */
    private Command missedCommand = null;


    /**
     * Constructor.
     *
     * @param missedCount The number of missed days.
     */
    public MarkDayAlert(final int missedCount) {
        super("My OC");

        // Display the number of missed days.
        if (missedCount == 1) {
            // Only a count of exactly 1 gets the singular wording. Any other count, including 0,
            // uses the plural.
            this.setString("This is a day in the past which is unmarked. How should it be marked?");
        }
        else {
            final StringBuffer alertString = new StringBuffer(150);
            alertString.append("There are ");
            alertString.append(String.valueOf(missedCount));
            alertString.append(" days in the past which are unmarked. How should they be marked?");
            this.setString(alertString.toString());
        }

        // With FOREVER the alert never dismisses itself, so the user must choose one of the
        // commands.
        this.setTimeout(Alert.FOREVER);
        this.setType(AlertType.WARNING);

        takenCommand = new Command("Taken", Command.SCREEN, 1);
        missedCommand = new Command("Missed", Command.SCREEN, 1);

        this.addCommand(takenCommand);
        this.addCommand(missedCommand);
        this.setCommandListener(this);
    }

    /**
     * Perform the appropriate action when a command is clicked.
     *
     * @param command The command that triggered the action.
     * @param displayable The item that declare the command.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == takenCommand) {
            HistoryStore.getInstance().markPastDays(DayState.TAKEN);
        }

        if (command == missedCommand) {
            HistoryStore.getInstance().markPastDays(DayState.MISSED);
        }

        // Display the main canvas.
        final ReminderController controller = ReminderController.getInstance();
        controller.redrawCalendar();
        PillReminderApp.getInstance().navigateTo(AppNavigator.ID_MAIN);
    }
}
