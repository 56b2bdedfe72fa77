package unnamed;

import com.telnelio.pillreminder.javame.midlet.PillReminderApp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A screen for getting the user to enter a passcode before the app loads.
 */
public final class PasscodeForm extends Form implements CommandListener {
    /** Field for user to enter their passcode. */
    private TextField passcodeField = null;

    /** Command to cancel input (quits the application). */
    private Command cancelCommand = null;

    /** Command to submit input. */
    private Command enterCommand = null;


    /** Default constructor. */
    public PasscodeForm() {
        super("Unlock My OC");

        // At most 4 digits are accepted, matching the field that sets the passcode in
        // SettingsForm.
        passcodeField = new TextField("Passcode", "", 4, TextField.NUMERIC);
        this.append(passcodeField);

        this.setCommandListener(this);

        enterCommand = new Command("Enter", Command.OK, 1);
        this.addCommand(enterCommand);

        cancelCommand = new Command("Cancel", Command.CANCEL, 2);
        this.addCommand(cancelCommand);
    }

    /**
     * Performs the appropriate action when a command is clicked.
     *
     * @param command The command that triggered the action
     * @param displayable The item that triggered the command
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == cancelCommand) {
            // Cancel quits the application instead of returning to a screen.
            PillReminderApp.getInstance().exitApp();
        }

        if (command == enterCommand) {
            // The entry is compared with the value stored through setPasscode. A mismatch exits the
            // application instead of asking again.
            if (this.passcodeField.getString().equals(PillSettings.getInstance().getPasscode())) {
                PillReminderApp.getInstance().navigateTo(AppNavigator.ID_MAIN);
            }
            else {
                PillReminderApp.getInstance().exitApp();
            }
        }
    }
}
