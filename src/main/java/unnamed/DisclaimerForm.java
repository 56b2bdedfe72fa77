package unnamed;

import com.telnelio.pillreminder.javame.midlet.PillReminderApp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Screen showing the disclaimer; accepting it marks the setup as complete.
 */
public final class DisclaimerForm extends Form implements CommandListener, ResultCallback {
    /** Command for accepting the disclaimer. */
    private Command okCommand = null;


    /** Default constructor. */
    public DisclaimerForm() {
        super("My OC");
        this.setCommandListener(this);

        okCommand = new Command("Ok", Command.OK, 1);
        this.addCommand(okCommand);
    }

    /**
     * Performs the appropriate action when a command is clicked.
     *
     * @param command The command that triggered the action.
     * @param displayable The item that triggered the command.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        // Any command accepts the disclaimer, since Ok is the only one. The flag is saved before
        // navigating, so it persists.
        final PillSettings settings = PillSettings.getInstance();
        settings.setSetupComplete(true);
        settings.save();
        PillReminderApp.getInstance().navigateTo(AppNavigator.ID_MAIN);
    }

    /**
     * Performs any final initialization that need to take place before the
     * screen can be shown.
     *
     * @param payload Data to be consumed in order to initialize the screen.
     */
    public final void handleResult(final Object payload) {
        // The text is appended without clearing the form first, so each call adds another copy.
        this.append(ResourceLoader.readText("/txt/disclaimer.txt"));
    }
}
