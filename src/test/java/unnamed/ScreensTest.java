/*
 * Drives History, Settings and the text screens through Phone the way soft keys would, then checks
 * what each screen shows and what was saved. Expected History rows are built by day, which formats
 * a date in the US locale. List icons are matched to the Tick and Cross screen images by their
 * top-left pixel.
 */
package unnamed;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** History, Settings and the text screens opened from Settings. */
public class ScreensTest {

    /**
     * Returns the raw ARGB of the top-left pixel only, which is all the icon checks compare.
     */
    private static int colour(Image image) {
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    /** The day as History writes it; with a time pattern, that day at the time now. */
    static String day(int fromToday, String pattern) {
        final Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        final String text = new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
        // History spells September as Sept, so Sep 3, 2025 becomes Sept 3, 2025; substring(3)
        // keeps the rest from the space.
        return text.startsWith("Sep ") ? "Sept" + text.substring(3) : text;
    }

    @Test
    public void historyListsMarkedDaysNewestFirst() {
        Phone.begin();
        Phone.command("History");
        HistoryList list = (HistoryList) Phone.current();
        // An empty history still lists one row, holding the placeholder text and no icon.
        assertEquals(1, list.size());
        assertEquals("No items in History", list.getString(0));
        assertNull(list.getImage(0));
        Phone.command("Back");
        Phone.canvas();

        Phone.saveSettings(-2);
        Phone.command("Missed");
        // Keeps the day from turning while the times below are read.
        Phone.awayFromMidnight();
        // The time is read on both sides of markTaken because the minute may turn between them;
        // the first row must match one of the two readings.
        final String before = day(0, "MMM d, yyyy h:mm a");
        // What the reminder's Yes records.
        ReminderController.getInstance().markTaken();
        final String after = day(0, "MMM d, yyyy h:mm a");
        Phone.command("History");
        list = (HistoryList) Phone.current();
        // Missed marks the two past days since the first pill, so today is followed by two missed
        // rows.
        assertEquals(3, list.size());
        if (!list.getString(0).equals(before)) {
            assertEquals(after, list.getString(0));
        }
        assertEquals(day(-1, "MMM d, yyyy"), list.getString(1));
        assertEquals(day(-2, "MMM d, yyyy"), list.getString(2));
        assertEquals(colour(ResourceLoader.loadScreenImage("Tick.png")), colour(list.getImage(0)));
        assertEquals(colour(ResourceLoader.loadScreenImage("Cross.png")), colour(list.getImage(1)));
        Phone.command("Back");
        Phone.canvas();
    }

    @Test
    public void settingsSaveOrCancel() {
        Phone.begin();
        Phone.command("Mark Pill");
        // Brand index 4, a first pill 3 days back and 21:30 are filled in and then discarded by
        // Cancel, so the defaults stay and the mark from Mark Pill survives.
        Phone.fillSettings(Phone.settings(), 4, -3, 21, 30, "Take it");
        Phone.command("Cancel");
        final PillSettings settings = PillSettings.getInstance();
        assertSame(PillBrand.GEDERAL20, settings.getBrand());
        assertEquals(DateUtil.today().getTime(), settings.getStartDate().getTime());
        assertEquals(8, settings.getReminderHour());
        assertEquals("Have you taken your pill?", settings.getPrompt());
        assertSame(DayState.TAKEN, Phone.state(0));
        assertEquals(0x6F9BCE, Phone.pixel(1, 1));

        final SettingsForm form = Phone.settings();
        Phone.fillSettings(form, 4, -3, 21, 30, "Take it");
        ((ChoiceGroup) Phone.item(form, "Clear History?")).setSelectedIndex(0, true);
        // Save stores every filled field, brand index 4 being Rigevidon, and the first choice of
        // Clear History? empties the history table.
        Phone.command("Save");
        assertSame(PillBrand.RIGEVIDON, settings.getBrand());
        assertEquals(Phone.daysFromToday(-3).getTime(), settings.getStartDate().getTime());
        assertEquals(21, settings.getReminderHour());
        assertEquals(30, settings.getReminderMinute());
        assertEquals("Take it", settings.getPrompt());
        assertTrue(HashtableStore.loadTable("history").isEmpty());
        // Taken leads back to the main screen, whose top-left pixel now has a different colour
        // from the one checked before the save.
        Phone.command("Taken");
        Phone.canvas();
        assertEquals(0xF37C8B, Phone.pixel(1, 1));
    }

    @Test
    public void textScreensShowTheirFilesParagraphs() {
        final String[][] screens = { { "Instructions", "/txt/instructions.txt" },
                { "More Information", "/txt/moreinfo.txt" }, { "Disclaimer", "/txt/disclaimer.txt" } };
        Phone.begin();
        for (int i = 0; i < screens.length; i++) {
            final SettingsForm settings = Phone.settings();
            // The View command is delivered straight to the form together with the labelled item,
            // as if it had been chosen on that item.
            settings.commandAction(new Command("View", Command.ITEM, 1), Phone.item(settings, screens[i][0]));
            final TxtReaderForm reader = (TxtReaderForm) Phone.current();
            assertEquals(screens[i][0], reader.getTitle());
            // Paragraphs in each file are separated by a blank line with CRLF endings.
            final String[] paragraphs = ResourceLoader.readText(screens[i][1]).split("\r\n\r\n");
            assertTrue(paragraphs.length > 1);
            // Each paragraph is followed by a spacer.
            assertEquals(paragraphs.length * 2 - 1, reader.size());
            // Paragraph p sits at item 2p with spacers at the odd indices, so three paragraphs
            // fill five items.
            for (int p = 0; p < paragraphs.length; p++) {
                assertEquals(paragraphs[p], ((StringItem) reader.get(p * 2)).getText());
            }
            Phone.command("Back");
            assertTrue(Phone.current() instanceof SettingsForm);
            // Cancel returns to the main screen, so the next round can open Settings again.
            Phone.command("Cancel");
        }
    }
}
