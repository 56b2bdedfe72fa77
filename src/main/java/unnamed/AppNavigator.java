/*
 * Screen-switching contract for the MIDlet and its screens. The ID constants are the cases that
 * PillReminderApp.showScreen handles; any other id leaves the display unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public interface AppNavigator {

    public void showScreen(int id, Object data, Alert alert);

    public void showAlert(int id, Alert alert);

    public void navigateTo(int id);

    public Display getDisplay();

    public void exitApp();

    public static final int ID_SETTINGS = 1;
    public static final int ID_MAIN = 0;
    public static final int ID_CALENDAR = 2;
    public static final int ID_TXT_READER = 3;
    public static final int ID_PASSCODE = 4;
    public static final int ID_DISCLAIMER = 5;

}
