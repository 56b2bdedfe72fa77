package unnamed;

/** This is a simple class that checks to make sure the current platform running is
 * not a RIM platform.
 */
public final class PlatformCheck {

    /** Prefix for platforms that are Blackberry ones. */
    private static String BLACKBERRY_PREFIX = "Blackberry".toLowerCase();
    /** Expected platform string for RIM platforms. */
    private static String RIM_PLATFORM = "RIM Wireless Handheld".toLowerCase();

    /** Checks the platform.
     * @return <code>true</code> if platform is generally OK, <code>false</code> otherwise.
     */
    public static boolean isAllowedPlatform() {
        boolean isBlackBerry = false;
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            // Both constants are lower-cased, so the comparison ignores case. A missing property
            // counts as an allowed platform.
            platform = platform.toLowerCase();
            if (platform.equals(RIM_PLATFORM) || platform.startsWith(BLACKBERRY_PREFIX)) {
                isBlackBerry = true;
            }
        }
        if (isBlackBerry) {
            return false;
        }
        return true;
    }
}
