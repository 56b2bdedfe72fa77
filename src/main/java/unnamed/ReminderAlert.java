package unnamed;

import com.telnelio.pillreminder.javame.midlet.PillReminderApp;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** An alert that gets displayed at reminder time, asking the user
 * if they have taken their pill.
 */
public final class ReminderAlert extends Alert implements CommandListener {

    /** The "yes" button. */
    private Command yesCommand = null;
    /** The "no" button. */
    private Command noCommand = null;

    public ReminderAlert() {
        super("My OC Reminder");
        PillSettings settings = PillSettings.getInstance();
        setString(settings.getPrompt());

        // With FOREVER, the alert stays until the user picks Yes or No.
        setTimeout(Alert.FOREVER);
        setType(AlertType.ALARM);
        
        yesCommand = new Command("Yes", Command.OK, 1);
        noCommand = new Command("No", Command.CANCEL, 1);
        addCommand(yesCommand);
        addCommand(noCommand);
        // Setting a listener replaces the default dismiss handling, so commandAction must navigate
        // away itself.
        setCommandListener(this);    
        // The sound plays when the alert is built, not when it is shown.
        AlertType.ALARM.playSound(PillReminderApp.getInstance().getDisplay());
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Only Yes marks the pill taken. Both Yes and No return to the main screen.
        if (command == yesCommand) {
            ReminderController controller = ReminderController.getInstance();
            controller.markTaken();
        }
        AppNavigator midlet = PillReminderApp.getInstance();
        midlet.navigateTo(AppNavigator.ID_MAIN);
    }
}
