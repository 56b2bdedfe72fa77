package unnamed;

import com.telnelio.pillreminder.javame.midlet.PillReminderApp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas for displaying the pill calendar and reminder state.
 */
public final class MainCanvas extends Canvas implements ReminderView, CommandListener, ResultCallback {
    /** Whether the missed-pill variant of the top box is used. */
    private static boolean thickBox = false;

    /** Business-logic component. */
    private static ReminderController controller = null;

    /** Application navigation component. */
    private static AppNavigator navigator = null;

    /** Data model component (pill settings). */
    private static PersistentSettings pillModel = null;

    /** Data model component (history). */
    private static PersistentHistory dayTable = null;

    /** A command which marks the selected pill. */
    private Command markCommand = null;

    /** A command which closes the application. */
    private Command exitCommand = null;

    /** A command which displays the "Settings" screen. */
    private Command settingsCommand = null;

    /** A command which displays the "History" screen. */
    private Command historyCommand = null;

    /** Whether the "Warning message" box is currently visible. */
    private boolean showBottomBox = false;

    /** Whether the "Secondary message" is currently visible. */
    private boolean showSecondaryText = false;

    /** The image for the top "status" box. */
    private static Image topBox = null;

    /** The image for the middle "secondary message" box. */
    private static Image middleBox = null;

    /** The image for the bottom "warning message" box. */
    private static Image bottomBox = null;

    /** Text for laying over the middle box. */
    private String secondaryText = null;

    /** Text for laying over the top box. */
    private String primaryText = null;

    /** Currently selected pill in the calendar. */
    private static int selectedDay = 0;

    /** Whether the controller should refresh everything before the next draw. */
    private static boolean shown = false;

    /** Whether to use a dotted stroke to draw the selection circle. */
    private static boolean strokeSelected = false;

    /** The origin offset of the calendar. */
    private int originOffset[] = { -1, -1 };

    /** Index of last pen press (-1 if none). */
    private int pressedIndex = -1;


    /** Default constructor. */
    public MainCanvas() {
        super();
        // The collaborators are static, so every new instance reassigns them for all instances.
        // The static loadBoxImages relies on pillModel being set here.
        controller = ReminderController.getInstance();
        navigator = PillReminderApp.getInstance();
        pillModel = (PersistentSettings) PersistentSettings.getInstance();
        dayTable = (PersistentHistory) PersistentHistory.getInstance();
        this.setCommandListener(this);

        exitCommand = new Command("Exit", Command.EXIT, 1);
        markCommand = new Command("Mark Pill", Command.SCREEN, 1);
        historyCommand = new Command("History", Command.SCREEN, 2);
        settingsCommand = new Command("Settings", Command.SCREEN, 3);

        this.addCommand(exitCommand);
        this.addCommand(markCommand);
        this.addCommand(historyCommand);
        this.addCommand(settingsCommand);
    }

    /** Return whether to use a dotted stroke to draw the selection circle. */
    public static boolean getStrokeSelected() {
        return strokeSelected;
    }

    /**
     * Set whether to use a dotted stroke to draw the selection circle.
     * @param selected  Whether to use a dotted stroke
     */
    public static void setStrokeSelected(final boolean selected) {
        strokeSelected = selected;
    }

    /**
     * Performs the appropriate action when a command is clicked.
     *
     * @param command The command that triggered the action.
     * @param displayable The item that triggered the command.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        // Commands are matched by reference. Only one can match, so the separate if blocks never
        // run more than one branch.
        if (command == exitCommand) {
            navigator.exitApp();
        }

        if (command == markCommand) {
            markSelectedPill();
        }

        if (command == settingsCommand) {
            navigator.navigateTo(AppNavigator.ID_SETTINGS);
        }

        if (command == historyCommand) {
            navigator.navigateTo(AppNavigator.ID_CALENDAR);
        }
    }

    /* Advance the state of the currently selected pill. */
    private void markSelectedPill() {
        final int offset        = pillModel.getDayOffset();
        // The calendar holds 21 pills. Adding 21 before the modulo keeps the result non-negative:
        // selectedDay 3 with offset 5 gives (21 + 3 - 5) % 21 = 19. paint uses the same mapping,
        // so the pill marked is the pill drawn at that position.
        final int dayOffset     = (DateUtil.DAYS_WITH_PILLS + selectedDay - offset) % DateUtil.DAYS_WITH_PILLS;

        dayTable.advanceState(dayOffset);
        // Repaint after advancing so the new state is visible at once.
        this.repaint();
    }

    /**
     * Performs any final initialization that need to take place before the
     * screen can be shown.
     *
     * @param payload Data to be consumed in order to initialize the screen
     */
    public final void handleResult(final Object payload) {
        // Lay out the boxes as each is appropriate.
        if (pillModel.getScreenSuffix() == null) {
            // A null probe image is taken to mean the 480x320 image set is not available.
            final boolean hires = ResourceLoader.loadImage("/480x320/", "Cross.png") != null;
            // height is read before full-screen mode is switched on, so it excludes the title and
            // command bars. vh below is the full-screen height.
            final int height = this.getHeight();
            final int width = this.getWidth();

            // Measure the height available in full-screen mode.
            this.setFullScreenMode(true);
            final int vh = this.getHeight();

            // The 480x320 layout needs the probe image plus at least 373 pixels of width and 309
            // of full-screen height.
            if (hires && width >= 373 && vh >= 309) {
                // Leave full-screen mode only when the layout also fits in the normal height.
                // Otherwise the canvas stays full-screen.
                if (height >= 309) {
                    this.setFullScreenMode(false);
                }

                // Set the screen suffix.
                pillModel.setScreenSuffix("/480x320/");
            }
            else if (height >= 285) {
                this.setFullScreenMode(false);

                // Set the screen suffix.
                pillModel.setScreenSuffix("/240x320/");
            }
            else if (vh >= 285) {
                // Set the screen suffix.
                pillModel.setScreenSuffix("/240x320/");
            }
            else {
                // The 240x260 set is the fallback. Full-screen is dropped only if 235 pixels
                // remain without it.
                if (height >= 235) {
                    this.setFullScreenMode(false);
                }

                // Set the screen suffix.
                pillModel.setScreenSuffix("/240x260/");
            }

            // Load the box images.
            loadBoxImages();
        }

        // Select the best data calendar position
        selectedDay = pillModel.getCycleDay();
    }

    /** Refresh everything before the next paint. */
    protected final void showNotify() {
        // Only a flag is set here. The refreshAll call is deferred to the next visible paint.
        shown = true;
    }

    /**
     * Paints the receiver on the specified graphics object.
     *
     * @param graphics A graphics object on which to paint.
     */
    protected final void paint(final Graphics graphics) {
        // We must discard UI messages when the canvas is not currently visible.
        if (!this.isShown()) {
            // This returns before the shown flag is cleared, so a pending refresh waits for a
            // paint while visible.
            return;
        }

        // Repaint everything if necessary.
        if (shown) {
            controller.refreshAll();
            shown = false;
        }

        // We must not discard UI repaint messages, but cannot process if we are uninitalized.
        if (pillModel.getScreenSuffix() == null) {
            // Every image lookup below depends on the suffix.
            return;
        }

        int     boxOffset   = 0;

        // Store images in some local variables for tidiness.
        final Image topBoxImage = pillModel.getTopBoxImage();
        final Image middleBoxImage = pillModel.getBlisterImage();

        // Work out where to draw each box.
        // The width left over after both columns (trimmed by 8 and 9 pixels) is split into three
        // equal gaps. Example: width 240, top image 100 and blister 120 give (240 - (92 + 111)) /
        // 3 = 12. A non-positive result falls back to 1.
        int xOffset = (this.getWidth() - (topBoxImage.getWidth() - 8  + middleBoxImage.getWidth() - 9)) / 3;
        if (xOffset <= 0) {
            xOffset = 1;
        }

        // The blister, less 6 pixels, is centred vertically. Example: height 320 and blister 200
        // give (320 - 194) / 2 = 63.
        int yOffset = (this.getHeight() - (middleBoxImage.getHeight() - 6)) / 2;
        if (yOffset <= 0) {
            yOffset = 1;
        }

        // Use the brand color as a background
        graphics.setColor(pillModel.getBrandColor());
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());

        // Lay out the boxes on screen.
        graphics.translate(xOffset, yOffset);

        // Translation 2: Draw the boxes.
        graphics.drawImage(topBoxImage, 0, boxOffset, Graphics.TOP | Graphics.LEFT);
        boxOffset += topBoxImage.getHeight();
        // topBox stays null until loadBoxImages has run with a suffix set.
        graphics.drawImage(topBox, 0, boxOffset, Graphics.TOP | Graphics.LEFT);

        // Fiddly maths for positioning the text.
        final int xc = (topBoxImage.getWidth() - 8) / 2;
        // The text sits two thirds of the way down the status box. Example: box height 60 gives
        // (60 - 6) / 3 * 2 = 36.
        int yc = boxOffset + (topBox.getHeight() - 6) / 3 * 2;
        drawText(graphics, primaryText, xc, yc);
        boxOffset += topBox.getHeight();

        if (showSecondaryText) {
            graphics.drawImage(middleBox, 0, boxOffset, Graphics.TOP | Graphics.LEFT);
            yc = boxOffset + ((middleBox.getHeight() - 6) / 2);
            if (pillModel.getScreenSuffix() != "/480x320/") {
                yc += 2;
            }
            drawText(graphics, secondaryText, xc, yc);
        }
        // The middle box height is added even when the box is hidden, so the bottom box never
        // moves.
        boxOffset += middleBox.getHeight();

        if (showBottomBox) {
            graphics.drawImage(bottomBox, 0, boxOffset, Graphics.TOP | Graphics.LEFT);
        }

        // This undoes the whole accumulated translation, returning to the absolute origin.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

        // The calendar starts after the first column and two gaps. Example: 92 + 12 * 2 = 116.
        // hitTestIndex reads these values, so pointer hits before the first paint use {-1, -1}.
        originOffset[0] = topBoxImage.getWidth() - 8 + xOffset * 2;
        originOffset[1] = yOffset;

        // Translation 3: Draw the calendar.
        graphics.translate(originOffset [0], originOffset [1]);
        graphics.drawImage(middleBoxImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Draw each of the data in the calendar.
        final int dayOffset = pillModel.getDayOffset();
        Image image     = null;
        int[] coords    = null;

        for (int i = 0; i < DateUtil.DAYS_WITH_PILLS; i++) {
            // Determine the offset in the array - work back to today
            int j = (i + DateUtil.DAYS_WITH_PILLS - dayOffset) % DateUtil.DAYS_WITH_PILLS;

            // Draw the current state (or default state if not "started").
            final DayState dayState = dayTable.getRecordForOffset(j).getState();

            // Draw the pill in the correct state.
            image = pillModel.getPillImage(i, dayState);
            coords = pillModel.getPillCoords(i);
            graphics.drawImage(image, coords[0], coords[1], Graphics.TOP | Graphics.LEFT);
        }

        // Draw the arrows
        for (int i = 0; (image = pillModel.getArrowImage(i)) != null; i++) {
            coords = pillModel.getArrowCoords(i);
            graphics.drawImage(image, coords[0], coords[1], Graphics.TOP | Graphics.LEFT);
        }

        // Draw the "start" pointer
        if ((image = pillModel.getStartImage()) != null) {
            coords  = pillModel.getCurrentStartCoords();
            graphics.drawImage(image, coords[0], coords[1], Graphics.TOP | Graphics.LEFT);
        }

        // Draw the temporary image for successful press
        if ((image = pillModel.getPuncturedPillImage()) != null) {
            coords = pillModel.getSlotCoords();
            graphics.drawImage(image, coords[0], coords[1], Graphics.TOP | Graphics.LEFT);
        }

        // Draw the missed day flags
        for (int i = 0; i < DateUtil.DAYS_WITH_PILLS; i++) {
            if ((image = pillModel.getDayImage(i)) != null) {
                coords = pillModel.getDayCoords(i);
                graphics.drawImage(image, coords[0], coords [1], Graphics.TOP | Graphics.LEFT);
            }
        }

        // Highlight the current selection
        coords = pillModel.getPillCoords(selectedDay);
        // The NORMAL image is used only for its size.
        image = pillModel.getPillImage (selectedDay, DayState.NORMAL);

        // Draw a circle around the selected pill
        if (strokeSelected) {
            graphics.setStrokeStyle(Graphics.DOTTED);
        }
        graphics.setColor(0xDD0963);

        // drawArc covers width + 1 pixels. For these two image sets the circle is one pixel
        // smaller, keeping it within the pill's bounds.
        if (pillModel.getScreenSuffix() != "/240x260/" && pillModel.getScreenSuffix() != "/480x320/") {
            graphics.drawArc(coords[0], coords[1], image.getWidth(), image.getHeight(), 0, 360);
        }
        else {
            graphics.drawArc(coords[0], coords[1], image.getWidth() - 1, image.getHeight() - 1, 0, 360);
        }

        // Reset settings
        graphics.setStrokeStyle(Graphics.SOLID);
    }

    /**
     * Called when a key is released.
     *
     * @param keyCode The code of the key that was released.
     */
    protected final void keyReleased(final int keyCode) {
        super.keyReleased(keyCode);

        final int gameAction = this.getGameAction(keyCode);

        // Test key presses.
        if (gameAction == Canvas.FIRE) {
            // Every other key, including keys with no game action, goes to findNearestPill.
            markSelectedPill();
        }
        else {
            selectedDay = pillModel.findNearestPill(selectedDay, gameAction);
        }

        this.repaint();
    }

    /**
     * Determines where a particular screen pointer position falls in the data calendar.
     *
     * @param x The first coordinate of the point touched.
     * @param y The second coordinate of the point touched.
     * @return The the index of the corresponding day, or -1 if none.
     */
    private int hitTestIndex(final int x, final int y) {
        final int xc        = x - originOffset[0];
        final int yc        = y - originOffset[1];
        // All pills are assumed to be the size of the selected pill's NORMAL image.
        final Image pill    = pillModel.getPillImage(selectedDay, DayState.NORMAL);
        final int w = pill.getWidth();
        final int h = pill.getHeight();

        for (int i = 0; i < DateUtil.DAYS_WITH_PILLS; i++) {
            final int[] coordsNew = pillModel.getPillCoords(i);

            // The bounds are inclusive, so a point on an edge shared by two pills returns the
            // lower index.
            if (xc >= coordsNew[0] && xc <= coordsNew[0] + w && yc >= coordsNew[1] && yc <= coordsNew[1] + h) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Remembers which pill the pointer was pressed on.
     *
     * @param x The first coordinate of the point touched.
     * @param y The second coordinate of the point touched.
     */
    protected final void pointerPressed(final int x, final int y) {
        super.pointerPressed(x, y);
        // The press is only remembered here. Marking waits for a release on the same pill.
        pressedIndex = this.hitTestIndex(x, y);
    }

    /**
     * Marks the pill if the pointer was pressed and released on the same one.
     *
     * @param x The first coordinate of the point touched.
     * @param y The second coordinate of the point touched.
     */
    protected final void pointerReleased(final int x, final int y) {
        super.pointerReleased(x, y);

        final int releasedIndex = this.hitTestIndex(x, y);

        // A drag from one pill to another, or a release outside the calendar, does nothing.
        if (releasedIndex == pressedIndex && releasedIndex != -1) {
            // The selection moves to the touched pill before it is marked.
            selectedDay = pressedIndex;
            markSelectedPill();
        }
    }

    /** Hide the secondary message box. */
    public final void clearNextDate() {
        // The show and hide methods only set flags. Changes appear at the next repaint.
        showSecondaryText = false;
    }

    /** Show the "next date" in secondary *date* box. */
    public final void showNextDate() {
        showSecondaryText = true;
    }

    /** Remove any "warning" placards from this view. */
    public final void hideWarning() {
        showBottomBox = false;
    }

    /** Show a "warning" placard for this view. */
    public final void showWarning() {
        showBottomBox = true;
    }

    /**
     * Set the next date to display.
     *
     * @param nextDate The next date to display in the placard.
     */
    public final void setNextDate(final String nextDate) {
        secondaryText = nextDate;
    }

    /**
     * Set the status to display.
     *
     * @param statusMessage The status to display in the primary status placard.
     */
    public final void setStatus(final String statusMessage) {
        primaryText = statusMessage;
    }

    /**
     * Set whether the user has missed doses of medicine.
     *
     * @param missed Whether to show a visual warning.
     */
    public final void setMissedFlag(final boolean missed) {
        // Images are reloaded only when the flag actually changes. The flag is static, so it
        // carries across instances.
        if (missed != thickBox) {
            thickBox = missed;
            loadBoxImages();
        }
    }

    /** Refresh the appearance of the pill calendar. */
    public final void refreshCalendar() {
        this.repaint();
    }

    /** Show the reminder alert to the user. */
    public final void playAlert() {
        final ReminderAlert alert = new ReminderAlert();
        navigator.showAlert(0, alert);
    }

    /**
     * Ask the user how to mark the given number of unmarked past days.
     *
     * @param count The number of previous days to prompt for.
     */
    public final void showMissedCount(final int count) {
        final MarkDayAlert alert = new MarkDayAlert(count);
        navigator.showAlert(0, alert);
    }

    /** Convenience method for adding centered, standard-size text to the display. */
    private static void drawText(final Graphics graphics, final String text, final int x, int y) {
        // A null text draws nothing.
        if (text == null) {
            return;
        }

        final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        graphics.setColor(0xB90049);
        graphics.setFont(smallFont);

        // Center the text vertically on the given point.
        y -= smallFont.getHeight() / 2;

        if (System.getProperty("microedition.platform").startsWith("NokiaN73-")) {
            y += 3;
        }

        graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /** Load the box images (existing images should be discarded). */
    private static void loadBoxImages() {
        // Need a suffix before we can load an image file.
        if (pillModel.getScreenSuffix() == null) {
            return;
        }

        // Load the status boxes.
        middleBox   = ResourceLoader.loadScreenImage("MiddleBox2.png");
        bottomBox   = ResourceLoader.loadScreenImage("BottomBox.png");

        // Load one of the top boxes.
        if (thickBox) {
            // The missed-pill variant swaps MiddleBox1 for MiddleBox3 as the status box.
            topBox = ResourceLoader.loadScreenImage("MiddleBox3.png");
        }
        else {
            topBox = ResourceLoader.loadScreenImage("MiddleBox1.png");
        }
    }
}
