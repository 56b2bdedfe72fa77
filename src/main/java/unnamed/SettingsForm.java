package unnamed;

import com.telnelio.pillreminder.javame.midlet.PillReminderApp;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A screen for editing the settings of the pill reminder app.
 */
public final class SettingsForm extends Form implements CommandListener, ItemCommandListener, ResultCallback {
    /** Names of the available pill brands. */
    private String[] brandNames = {
        "Gedarel 20/150",
        "Gedarel 30/150",
        "Millinette 20/75",
        "Millinette 30/75",
        "Rigevidon",
        "TriRegol"
    };

    /** Convenience handle to the data store. */
    private PillSettings store = null;

    /** Convenience handle to the application navigator. */
    private AppNavigator navigator = null;

    /** List of available pill brands. */
    private ChoiceGroup brandChoice = null;

    /** Field for entering the date of the first pill. */
    private DateField firstPillDate = null;

    /** Field for specifying the daily pill-reminder time. */
    private DateField reminderTime = null;

    /** Field for defining a custom reminder message. */
    private TextField reminderMessage = null;

    /** Field for entering a passcode. */
    private TextField passcodeField = null;

    /** Field for confirming a passcode. */
    private TextField confirmField = null;

    /** Field for choosing whether to clear the dose history. */
    private ChoiceGroup clearHistoryChoice = null;

    /** Link to the instructions screen. */
    private StringItem instructionsItem = null;

    /** Link to the "more information" screen. */
    private StringItem moreInfoItem = null;

    /** Link to the disclaimer screen. */
    private StringItem disclaimerItem = null;

    /** Command to view an item. */
    private Command viewCommand = null;

    /** Command to navigate to the "main" app screen. */
    private Command cancelCommand = null;

    /** Command to save the settings. */
    private Command saveCommand = null;


    /** Default constructor. */
    public SettingsForm() {
        super("Settings");

        // Initialize member data
        store = PillSettings.getInstance();
        navigator = PillReminderApp.getInstance();

        // Basic information
        this.append("Pill Details");

        // The brand list index is converted with PillBrand.fromIndex and getIndex, so the order of
        // brandNames must match.
        brandChoice = new ChoiceGroup("Brand", Choice.POPUP, brandNames, null);
        this.append(brandChoice);

        firstPillDate = new DateField("Date of First Pill", DateField.DATE);
        this.append(firstPillDate);
        this.append(new Spacer(Integer.MAX_VALUE, 15));

        // Pill reminder information.
        this.append("Daily Reminder");

        reminderTime = new DateField("Reminder Time", DateField.TIME);
        this.append(reminderTime);

        // The initial prompt is overwritten again by handleResult.
        reminderMessage = new TextField("Reminder Message (customizable)", this.store.getPrompt(), 100, TextField.ANY);
        this.append(reminderMessage);
        this.append(new Spacer(Integer.MAX_VALUE, 15));

        // History settings.
        this.append("Pill History");

        // Index 0 means "Yes, Clear It". The save logic depends on this order.
        clearHistoryChoice = new ChoiceGroup("Clear History?", Choice.POPUP, new String[] {"Yes, Clear It", "No, Keep It"}, null);
        this.append(clearHistoryChoice);
        this.append(new Spacer(Integer.MAX_VALUE, 15));

        // Passcode lock.
        if (this.store.hasPasscode()) {
            this.append("Passcode Lock Enabled (enter code to disable)");
        }
        else {
            this.append("Passcode Lock Disabled (enter code to enable)");
        }

        passcodeField = new TextField("Passcode", "", 4, TextField.NUMERIC);
        this.append(passcodeField);

        // confirmField exists only when no passcode was set at construction. The save logic reads
        // it only in that case.
        if (!this.store.hasPasscode()) {
            confirmField = new TextField("Confirmation", "", 4, TextField.NUMERIC);
            this.append(confirmField);
        }

        this.append(new Spacer(Integer.MAX_VALUE, 15));

        // Information items.
        this.append("Information");
        this.append(new Spacer(Integer.MAX_VALUE, 1));

        // One command is shared by all three links; the item-level commandAction tells them apart
        // by item.
        viewCommand = new Command("View", Command.ITEM, 1);
        instructionsItem = new StringItem("Instructions", "View", Item.BUTTON);
        instructionsItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
        instructionsItem.setDefaultCommand(viewCommand);
        instructionsItem.setItemCommandListener(this);
        this.append(instructionsItem);

        moreInfoItem = new StringItem("More Information", "View", Item.BUTTON);
        moreInfoItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
        moreInfoItem.setDefaultCommand(viewCommand);
        moreInfoItem.setItemCommandListener(this);
        this.append(moreInfoItem);

        disclaimerItem = new StringItem("Disclaimer", "View", Item.BUTTON);
        disclaimerItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
        disclaimerItem.setDefaultCommand(viewCommand);
        disclaimerItem.setItemCommandListener(this);
        this.append(this.disclaimerItem);

        // Commands.
        this.setCommandListener(this);

        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        saveCommand = new Command("Save", Command.OK, 1);

        this.addCommand(cancelCommand);
        this.addCommand(saveCommand);
    }

    /**
     * Performs the appropriate action when a command is clicked.
     *
     * @param command The command that triggered the action
     * @param displayable An item which declares the command
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        // The save command.
        if (command == saveCommand) {
            // Get the pill brand.
            PillBrand brand = PillBrand.fromIndex(this.brandChoice.getSelectedIndex());
            this.store.setBrand(brand);

            // Get the date of the first pill.
            Calendar dt = Calendar.getInstance();
            dt.setTime(this.firstPillDate.getDate());
            this.store.setStartDate(dt);

            // Get the reminder time.
            Calendar pt = Calendar.getInstance();
            pt.setTime(this.reminderTime.getDate());
            // Only the hour and minute are kept from the time field.
            this.store.setReminderHour(pt.get(Calendar.HOUR_OF_DAY));
            this.store.setReminderMinute (pt.get(Calendar.MINUTE));
            this.store.setPrompt(this.reminderMessage.getString());

            // Handle passcode.
            String passcode = this.passcodeField.getString();

            // An empty passcode field leaves the lock unchanged.
            if (passcode != null && passcode.length() > 0) {
                if (this.store.hasPasscode()) {
                    // The lock is cleared only on an exact match. A wrong code is ignored without
                    // notice.
                    if (passcode.equals(this.store.getPasscode())) {
                        this.store.setPasscode("");
                    }
                }
                else {
                    final String confirmation = this.confirmField.getString();

                    // The lock is set only when the confirmation matches.
                    if (confirmation != null && confirmation.equals(passcode)) {
                        this.store.setPasscode(passcode);
                    }
                }
            }

            // Save the settings we've collected.
            this.store.save();

            // Update the history settings.
            if (this.clearHistoryChoice.getSelectedIndex() == 0) {
                HistoryStore.getInstance().clearAll();
            }

            this.navigator.navigateTo(AppNavigator.ID_MAIN);
        }

        // Cancel command.
        if (command == cancelCommand) {
            this.navigator.navigateTo(AppNavigator.ID_MAIN);
        }
    }

    /**
     * Invoked when an item-specific command is clicked.
     *
     * @param command The command that triggered the action
     * @param item The item which declared the command
     */
    public final void commandAction(final Command command, final Item item) {
        // View instructions screen.
        if (item == instructionsItem) {
            // The text reader receives the resource path as its payload. TxtReaderForm picks its
            // title from these same literals.
            navigator.showScreen(AppNavigator.ID_TXT_READER, "/txt/instructions.txt", null);
        }

        // View more information screen.
        if (item == moreInfoItem) {
            navigator.showScreen(AppNavigator.ID_TXT_READER, "/txt/moreinfo.txt", null);
        }

        // View disclaimer screen.
        if (item == disclaimerItem) {
            navigator.showScreen(AppNavigator.ID_TXT_READER, "/txt/disclaimer.txt", null);
        }
    }

    /**
     * Performs any final initialization that needs to take place before the
     * screen can be shown.
     *
     * @param payload Data to be consumed in order to initialize the screen
     */
    public final void handleResult(final Object payload) {
        // Set the pill brand.
        this.brandChoice.setSelectedIndex(this.store.getBrand().getIndex(), true);

        // Set the date of the first pill pack.
        this.firstPillDate.setDate(this.store.getStartDate().getTime());

        final Calendar pt = Calendar.getInstance();
        // Starting from time 0 gives a fixed date part, so only the hour and minute carry meaning.
        pt.setTime(new Date(0));
        pt.set(Calendar.HOUR_OF_DAY, this.store.getReminderHour());
        pt.set(Calendar.MINUTE, this.store.getReminderMinute());
        this.reminderTime.setDate(pt.getTime());

        this.reminderMessage.setString(this.store.getPrompt());

        // Set the history settings.
        this.clearHistoryChoice.setSelectedIndex(1, true);
    }
}
