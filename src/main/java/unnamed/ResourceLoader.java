/*
 * Loads image and text resources that are bundled with the application. Screen images are looked
 * up under the prefix that the settings give for the screen size. Text is read in full into a
 * string.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Every member is static; the single instance is created only to get a Class object for resource
 * lookup.
 */
public final class ResourceLoader extends DateUtil {

    /**
     * The resource name is folder followed by fileName; a null folder becomes the text "null". Any
     * failure to load gives null.
     */
    public static Image loadImage(String folder, String fileName) {
        final String name = new StringBuffer(String.valueOf(folder)).append(fileName).toString();
        try {
            return Image.createImage(name);
        } catch (IOException ex) {
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The screen suffix must be known before any screen image is loaded; if it is still null, the
     * program stops.
     */
    public static Image loadScreenImage(String resourceName) {
        final PersistentSettings instance = (PersistentSettings) PersistentSettings.getInstance();
        final String screenSuffix = instance.getScreenSuffix();
        if (screenSuffix == null) {
            System.err.print("Attempt to load image before screen size has been determined [" + resourceName + "]");
            System.exit(1);
            return null;
        }
        return loadImage(screenSuffix, resourceName);
    }

    public static String readText(String fileName) {
        // Class.getResourceAsStream resolves a name without a leading slash relative to this
        // class's package.
        final InputStream in = (new ResourceLoader()).getClass().getResourceAsStream(fileName);
        if (in == null) {
            System.err.print("Unable to open text file [" + fileName + "]");
            System.exit(1);
        }

        final StringBuffer buf = new StringBuffer(1024);
        // Reads one byte at a time, and each byte becomes a String through the platform's default
        // encoding.
        final byte[] readBuf = new byte[1];

        try {
            while (in.read(readBuf) != -1) {
                buf.append(new String(readBuf));
            }

            in.close();
        } catch (IOException ex) {
            System.err.print("Error reading text file [" + fileName + "]" + ex);
            System.exit(1);
        }

        return buf.toString();
    }
}
