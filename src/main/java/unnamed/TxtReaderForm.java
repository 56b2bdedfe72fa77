package unnamed;

import com.telnelio.pillreminder.javame.midlet.PillReminderApp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;

/**
 * Screen showing a text resource split into paragraphs.
 */
public final class TxtReaderForm extends Form implements CommandListener, ResultCallback {
    /** Command that navigates to the previous screen. */
    private Command backCommand = null;


    /** Default constructor. */
    public TxtReaderForm() {
        // The title is set in handleResult once the payload is known.
        super("");
        this.setCommandListener(this);

        backCommand = new Command("Back", Command.BACK, 1);
        this.addCommand(backCommand);
    }

    /**
     * Responds to command actions.
     *
     * @param command The command that was actioned.
     * @param item The item associated with the command action.
     */
    public final void commandAction(final Command command, final Displayable item) {
        if (command == backCommand) {
            // The settings screen opens this one.
            PillReminderApp.getInstance().navigateTo(AppNavigator.ID_SETTINGS);
        }
    }

    /**
     * Performs any final initialization that need to take place before the
     * screen can be shown.
     *
     * @param payload Data to be consumed in order to initialize the screen.
     */
    public final void handleResult(final Object payload) {
        // Any non-string payload, null included, ends the application.
        if (!(payload instanceof String)) {
            System.err.print("Invalid payload provided to TxtReaderAlert [" + payload + "]");
            System.exit(1);
        }

        // Read text from resource.
        final String alertString = ResourceLoader.readText((String)payload);
        int oldIndex = 0;
        int lineIndex;

        // Read and split the text into paragraphs.
        for (; (lineIndex = alertString.indexOf("\r\n\r\n", oldIndex)) != -1; oldIndex = lineIndex + "\r\n\r\n".length()) {
            this.append(alertString.substring(oldIndex, lineIndex));
            this.append(new Spacer(Integer.MAX_VALUE, 15));
        }

        // Trailing text after the last separator is added. Nothing is added when the text ends
        // with a separator.
        if (oldIndex < alertString.length()) {
            this.append(alertString.substring(oldIndex));
        }

        // Titles are matched by reference. This works for the literal paths passed by
        // SettingsForm, because equal string literals are the same interned object. Any other path
        // keeps the empty title.
        if (payload == "/txt/disclaimer.txt") {
            this.setTitle("Disclaimer");
        }
        else if (payload == "/txt/instructions.txt") {
            this.setTitle("Instructions");
        }
        else if (payload == "/txt/moreinfo.txt") {
            this.setTitle("More Information");
        }
    }
}
