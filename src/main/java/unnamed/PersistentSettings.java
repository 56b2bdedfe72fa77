package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/** An implementation of {@link PillSettings} that persists the settings to a
 * record store and supplies the brand and screen specific images and coordinates.
 */
public final class PersistentSettings extends PillSettings {
    
    private static String settingsStoreName = "settings";
    private static String disclaimerSeenKey = "disclaimer_seen";
    private static String brandKey = "brand";
    private static String startDateKey = "start_date";
    private static String alarmHourKey = "alarm_hour";
    private static String alarmMinuteKey = "alarm_minute";
    private static String alarmMessageKey = "alarm_message";
    private static String passcodeKey = "passcode";
    
    /** What color to use for UI items that need a class color for the selected
     * PillBrand. */
    private static int[] brandColors = {
        0x6F9BCE, // GEDERAL20
        0x0EB8B0, // GEDERAL30
        0xF6963D, // MILLINETTE20
        0xAC93C4, // MILLINETTE30
        0xF37C8B, // RIGEVIDON
        0xC35BA6, // TRIREGOL
    };
    /** The name of the image file to use for the main top box graphic. */
    private static String[] topBoxImageNames = {
        "TopBox_Gederal20.png",
        "TopBox_Gederal30.png",
        "TopBox_Millinette20.png",
        "TopBox_Millinette30.png",
        "TopBox_Rigevidon.png",
        "TopBox_Triregol.png",
    };
    /** The name of the image file to use for the main blister pack graphic. */
    private static String[] blisterImageNames = {
        "Blister_Gederal20.png",
        "Blister_Gederal30.png",
        "Blister_Millinette20.png",
        "Blister_Millinette30.png",
        "Blister_Rigevidon.png",
        "Blister_Triregol.png",
    };
    
    /* Default pill coordinates for GEDERAL20 and GEDERAL30. */
    private static int[][] defaultPillCoords = {
        { 69, 22 }, { 69, 49 }, { 69, 75 }, { 69, 101 }, { 69, 127 }, { 69, 153 }, { 69, 179 }, { 69, 205 }, { 69, 231 }, // top-to-bottom
        { 51, 250 },
        { 6, 231 }, { 6, 205 }, { 6, 179 }, { 6, 153 }, { 6, 127 }, { 6, 101 }, { 6, 75 }, { 6, 49 }, { 6, 22 }, // bottom-to-top
        { 25, 6 }, { 51, 6 }
    };
    
    /* Arrow table for GEDERAL20 and GEDERAL30. */
    private static int[][] defaultArrowCoords = {
        { 5, 87, 67 }, { 5, 87, 119 }, { 5, 87, 171 }, { 5, 87, 223 }, // top-to-bottom
        { 8, 34, 254 },
        { 1, 24, 197 }, { 1, 24, 145 }, { 1, 24, 93 }, { 1, 24, 41 }, // bottom-to-top
        { 3, 43, 23 }
    };

    /* Default relative position coords for MILLINETTE20, MILLINETTE30
     * and RIGEVIDON. */
    private static int[][] altPillCoords = {
        { 69, 6 }, { 69, 32 }, { 69, 59 }, { 69, 85 }, { 69, 112 }, // top-to-bottom
        { 69, 138 }, { 69, 164 }, { 69, 191 }, { 69, 217 }, { 69, 244 }, 
        { 44, 244 },
        { 7, 244 }, { 7, 217 }, { 7, 191 }, { 7, 164 }, { 7, 138 }, { 7, 112 }, // bottom-to-top
        { 7, 85 }, { 7, 59 }, { 7, 32 }, { 7, 6 }
    };

    /* For MILLINETTE20, MILLINETTE30 and RIGEVIDON. */
    private static int[][] altArrowCoords = {
        { 5, 87, 51 }, { 5, 87, 104 }, { 5, 87, 156 }, { 5, 87, 209 }, // top-to-bottom
        { 7, 62, 263 },
        { 1, 25, 236 }, { 1, 25, 183 }, { 1, 25, 130 }, { 1, 25, 77 },  { 1, 25, 25 } // bottom-to-top
    };
    
    /* For Triregol. */
    private static int[][] stagePillCoords = {
        { 7, 6 }, { 7, 32 }, { 7, 59 }, { 7, 85 }, { 7, 112 }, { 7, 138 }, // pink (top-to-bottom)
        { 31, 112 }, { 31, 85 }, { 31, 59 }, { 31, 32 }, { 31, 6 }, // white (bottom-to-top)
        { 69, 6 }, { 69, 32 }, { 69, 59 }, { 69, 85 }, { 69, 112 }, // ochre (top-to-bottom)
        { 69, 138 }, { 69, 164 }, { 69, 191 }, { 69, 217 }, { 69, 244 }
    };
    
    /* For Triregol. */
    private static int[][] stageArrowCoords = {
        { 5, 25, 51 }, { 5, 25, 104 }, // top-to-bottom
        { 2, 32, 139 },
        { 1, 50, 104 }, { 1, 50, 51 }, // bottom-to-top
        { 3, 56, 15 },
        { 5, 87, 24 }, { 5, 87, 77 }, { 5, 87, 130 }, { 5, 87, 183 }, { 5, 87, 236 } // top-to-bottom
    };
    
    //Triregol slot pill coordinates
    private static int[][] slotCoords = {
        { 40, 165 }, //Monday
        { 40, 177 }, //Tuesday
        { 40, 189 }, //Wednesday
        { 40, 201 }, //Thursday
        { 40, 213 }, //Friday
        { 40, 225 }, //Saturday
        { 40, 236 }  //Sunday
    };
    
    /** The screen size we're currently using (formatted as "/screenwidthxscreenheight/"). */
    private String screenSuffix = null;
    
    /** Protected constructor; use {@link #getInstance} to obtain the instance. */
    protected PersistentSettings() { }
    
    /** Gets the singleton instance of this class.
     * @return The instance, never <code>null</code>.
     */
    public static PillSettings getInstance() {
        if (instance == null) {
            instance = new PersistentSettings();            
        }
        return instance;
    }

    /**
     * Each key is applied only when present, since loadTable returns an empty table for a store
     * with no record yet. A malformed number makes parseInt or parseLong throw
     * NumberFormatException.
     */
    public final void loadSettings() {
        Hashtable settings = HashtableStore.loadTable(settingsStoreName);
        
        String disclaimerSeen = (String)settings.get(disclaimerSeenKey);
        if (disclaimerSeen != null) {
            setSetupComplete(disclaimerSeen.equals("true"));
        }
        
        String brand = (String)settings.get(brandKey);
        if (brand != null) {
            // The brand is stored as its index string, as written by save().
            setBrand(PillBrand.fromIndex(Integer.parseInt(brand)));
        }
        
        String startDateTime = (String)settings.get(startDateKey);
        if (startDateTime != null) {
            // The start date is stored as epoch milliseconds, as written by save(). It is passed
            // through DateUtil.truncateTime before use.
            long startDateMillis = Long.parseLong(startDateTime);
            Calendar date = Calendar.getInstance();
            date.setTime(new Date(startDateMillis));            
            setStartDate(DateUtil.truncateTime(date));
        }
        else {
            // no record, store the current settings
            save();
        }
        
        String hour = (String)settings.get(alarmHourKey);
        if (hour != null) {
            setReminderHour(Integer.parseInt(hour));
        }
        
        String minute = (String)settings.get(alarmMinuteKey);
        if (minute != null) {
            setReminderMinute(Integer.parseInt(minute));
        }
        
        String prompt = (String)settings.get(alarmMessageKey);
        if (prompt != null) {
            setPrompt(prompt);
        }
        
        String passcode = (String)settings.get(passcodeKey);
        if (passcode != null) {
            setPasscode(passcode);
        }
        // Runs after the brand is set, so the brand images match. It does nothing until a screen
        // suffix has been set.
        loadImages();
    }

    public final void save() {
        // Seven entries are stored. getPrompt() and getPasscode() must not return null, because
        // Hashtable rejects null values.
        Hashtable settings = new Hashtable(8);
        settings.put(disclaimerSeenKey, String.valueOf(isSetupComplete()));
        settings.put(brandKey, String.valueOf(getBrand().getIndex()));
        // Milliseconds, matched by Long.parseLong in loadSettings.
        settings.put(startDateKey, String.valueOf(getStartDate().getTime().getTime()));
        settings.put(alarmHourKey, String.valueOf(getReminderHour()));
        settings.put(alarmMinuteKey, String.valueOf(getReminderMinute()));
        settings.put(alarmMessageKey, getPrompt());
        settings.put(passcodeKey, getPasscode());
        HashtableStore.saveTable(settings, settingsStoreName);
        // The brand may have changed, so the brand images are reloaded.
        loadImages();
    }

    public final void setScreenSuffix(String newSuffix) {
        // Images are reloaded only when the suffix changes. The first call, while the suffix is
        // still null, always loads them.
        if (screenSuffix != null && screenSuffix.equals(newSuffix)) {
            // no changes, so just ignore
            screenSuffix = newSuffix;
        }
        else {
            screenSuffix = newSuffix;
            loadImages();
        }
    }

    public final String getScreenSuffix() {
        return screenSuffix;
    }

    public final int getBrandColor() {
        // brandColors, topBoxImageNames and blisterImageNames are all indexed by brand index, so
        // their order must match PillBrand's indexes.
        return brandColors[brand.getIndex()];
    }

    public final Image getTopBoxImage() {
        return topBoxImage;
    }

    public final Image getBlisterImage() {
        return blisterImage;
    }

    public final Image getPillImage(int pillIndex, DayState state) {
        // Taken and missed states override the brand colour. For Triregol, indexes 0-5 are pink,
        // 6-10 white and 11 and up ochre, matching the 6/5/10 groups in stagePillCoords.
        if (state == DayState.TAKEN) {
            return puncturedPillImage;
        }
        else if (state == DayState.MISSED) {
            return missedPillImage;
        }
        else if (brand == PillBrand.TRIREGOL) {
            // not yet taken or missed so the pill is a normal colour
            if (pillIndex < 6) {
                return pinkPillImage;
            }
            else if (pillIndex < 11) {
                return whitePillImage;
            }
            else {
                return ochrePillImage;
            }
        }
        else {
            return slotPillImage;
        }
    }

    /**
     * Every coordinate table has 21 entries, so pillIndex must be 0-20 or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int[] getPillCoords(int pillIndex) {
        int[] coords = null;
        if (brand == PillBrand.GEDERAL20 || brand == PillBrand.GEDERAL30) {
            coords = defaultPillCoords[pillIndex];
        }
        else if (brand == PillBrand.MILLINETTE20 || brand == PillBrand.MILLINETTE30 || brand == PillBrand.RIGEVIDON) {
            coords = altPillCoords[pillIndex];
        }
        else {
            coords = stagePillCoords[pillIndex];
        }
        // adjustForScreen returns a fresh array. getCurrentStartCoords and getDayCoords can
        // therefore modify the result without touching the static tables.
        return adjustForScreen(coords);
    }

    public final Image getStartImage() {
        return startImage;
    }

    public final int[] getCurrentStartCoords() {
        // getDayOffset() must be 0-20 to be a valid pill index.
        int idx = getDayOffset();

        // figure out where the pill at our current offset is and start with that
        int[] pillCoords = getPillCoords(idx);

        // adjust down for the starting arrow a bit
        if (screenSuffix == "/240x320/") {
            // These offsets are added after screen scaling, so they are in screen pixels.
            pillCoords[0] += 22;
            pillCoords[1] += 4;
        }
        else if (screenSuffix == "/480x320/") {
            pillCoords[0] += 22;
            pillCoords[1] += 2;
        }
        else {
            pillCoords[0] += 18;
            pillCoords[1] += 3;
        }

        return pillCoords;
    }

    public final Image getDayImage(int idx) {
        Image dayImage = null;
        // Index 0 is Monday, for example idx 8 gives Tuesday. A negative idx gives a negative
        // remainder, matches no case and returns null.
        switch (idx % 7) {
            case 0:
                dayImage = mondayImage;
                break;
            case 1:
                dayImage = tuesdayImage;
                break;
            case 2:
                dayImage = wednesdayImage;
                break;
            case 3:
                dayImage = thursdayImage;
                break;
            case 4:
                dayImage = fridayImage;
                break;
            case 5:
                dayImage = saturdayImage;
                break;
            case 6:
                dayImage = sundayImage;
                break;
        }
        return dayImage;
    }

    public final int[] getDayCoords(int idx) {
        // for TRIREGOL, everything is offset slightly, taking in account
        // the day of the week, and then offset by a few pixels as well
        if (getBrand() == PillBrand.TRIREGOL) {
            // This rotates the index by the weekday. For example, idx 0 with weekday index 2 gives
            // (0 + 21 - 2) % 21 = 19. Adding 21 keeps the sum non-negative for weekday indexes up
            // to 21.
            idx = (idx + DateUtil.DAYS_WITH_PILLS - getWeekdayIndex()) % DateUtil.DAYS_WITH_PILLS;
        }

        // each word is offset from the actual pill a bit (up and to the left of it)
        int[] pillCoords = getPillCoords(idx);
        // Shifted 3 pixels up and left after screen scaling, so the shift is never scaled.
        pillCoords[0] -= 3;
        pillCoords[1] -= 3;
        return pillCoords;
    }

    public final Image getPuncturedPillImage() {
        if (brand == PillBrand.TRIREGOL) {
            // Callers must handle null for every brand except Triregol.
            return smallPunctured;
        }
        else {
            return null;
        }
    }

    public final int[] getSlotCoords() {
        if (brand == PillBrand.TRIREGOL) {
            // adjust to the day of the week
            int idx = getWeekdayIndex();
            // slotCoords is indexed by weekday, 0 = Monday to 6 = Sunday. A fresh array is built
            // so the table is never modified.
            int[] pillCoords = adjustForScreen(new int[] { slotCoords[idx][0], slotCoords[idx][1] });
            if (screenSuffix == "/240x260/") {
                pillCoords[0]++;
                pillCoords[1]++;
            } else if (screenSuffix == "/480x320/") {
                pillCoords[0] += 2;
                pillCoords[1] += 4;
            }
            return pillCoords;
        }
        else {
            return null;
        }
    }

    public final Image getArrowImage(int segmentIndex) {
        int[][] table = getPositionTable();
        // Indexes past the end return null. The tables hold 10 entries for Gederal, 10 for
        // Millinette/Rigevidon and 11 for Triregol. A negative index is not caught and throws.
        if (segmentIndex > table.length - 1) {
            return null;
        }
        // Column 0 is a direction code, 1-8 clockwise starting from up. Any other code yields no
        // image.
        switch (table[segmentIndex][0]) {
            case 1:
                return arrowUpImage;
            case 2:
                return arrowUpRightImage;
            case 3:
                return arrowRightImage;
            case 4:
                return arrowRightDownImage;
            case 5:
                return arrowDownImage;
            case 6:
                return arrowLeftDownImage;
            case 7:
                return arrowLeftImage;
            case 8:
                return arrowLeftUpImage;           
            default:
                return null;
        }
    }

    public final int[] getArrowCoords(int segmentIndex) {
        int[][] table = getPositionTable();
        if (segmentIndex > table.length - 1) {
            return null;
        }
        // Columns 1 and 2 are x and y before screen adjustment.
        return adjustForScreen(new int[] { table[segmentIndex][1], table[segmentIndex][2] });
    }

    /**
     * All 21 pills are compared using screen-adjusted coordinates. Directions are the Canvas game
     * actions UP, LEFT, RIGHT and DOWN. For any other direction, or when no pill qualifies,
     * startIndex is returned.
     */
    public final int findNearestPill(int startIndex, int direction) {
        // get the coordinate of the starting pill
        int[] startingCoords = getPillCoords(startIndex);

        int bestIndex = startIndex;
        double bestDistance = Double.MAX_VALUE;

        for (int idx = 0; idx < DateUtil.DAYS_WITH_PILLS; idx++) {
            // dont check against ourself
            if (idx == startIndex) {
                continue;
            }
            // get the coordinate
            int[] candidateCoords = getPillCoords(idx);

            // figure out the distance between us
            double distance = Math.sqrt(
                    Math.abs(candidateCoords[0] - startingCoords[0]) * Math.abs(candidateCoords[0] - startingCoords[0]) +
                    Math.abs(candidateCoords[1] - startingCoords[1]) * Math.abs(candidateCoords[1] - startingCoords[1])
                    );

            // ignore this one if the best one we've found is already better than this one
            if (bestDistance < distance) {
                // Only a strictly larger distance is skipped. A later pill at the same distance
                // that passes the checks therefore replaces the earlier one.
                continue;
            }

            // when moving left or right, skip pills that are too far up or down
            int absDeltaY = DateUtil.absValue(candidateCoords[1] - startingCoords[1]);
            // Left and right moves ignore pills more than 40 pixels above or below the start.
            if ((direction == Canvas.LEFT || direction == Canvas.RIGHT) && absDeltaY > 40) {
                continue;
            }

            // and if the candidate is in the specific direction one of its coordinates has
            // to be in that general direction
            boolean isCandidate = false;
            switch (direction) {
                case Canvas.UP:
                    if (candidateCoords[1] < startingCoords[1]) {
                        isCandidate = true;
                    }
                    break;
                case Canvas.LEFT:
                    if (candidateCoords[0] < startingCoords[0]) {
                        isCandidate = true;
                    }
                    break;
                case Canvas.RIGHT:
                    if (candidateCoords[0] > startingCoords[0]) {
                        isCandidate = true;
                    }
                    break;
                case Canvas.DOWN:
                    if (candidateCoords[1] > startingCoords[1]) {
                        isCandidate = true;
                    }
                    break;
            }
            if (isCandidate) {
                // this is the new best pill in the direction we are going
                bestIndex = idx;
                bestDistance = distance;
            }
        }

        return bestIndex;
    }
    
    private int[] adjustForScreen(int[] coords) {
        // Copying keeps the shared static tables unchanged across calls.
        int[] copy = new int[] { coords[0], coords[1] };
        if (screenSuffix == "/240x320/") {
            // move them over a couple of pixels
            copy[0] += 2;
            copy[1] += 2;
        }
        if (screenSuffix == "/240x260/") {
            // move them over scaling
            copy[0] = (int)(copy[0] * 0.8557692307692307);
            copy[1] = (int)(copy[1] * 0.8422939068100358);            
        }
        if (screenSuffix == "/480x320/") {
            // move them over scaling
            copy[0] = (int)(copy[0] * 1.0673076923076923);
            // For example, x 69 scales to 73.6, is truncated to 73 and then incremented to 74.
            copy[1] = (int)(copy[1] * 1.075268817204301);
            copy[0]++;
        }
        return copy;
    }

    /** Gets the set of coordinates to use when rendering the arrows between pills. */
    private int[][] getPositionTable() {
        // Triregol's table is the default, so any brand outside the two groups below uses it.
        int[][] table = stageArrowCoords;
        if (brand == PillBrand.GEDERAL20 || brand == PillBrand.GEDERAL30) {
            table = defaultArrowCoords;
        }
        else if (brand == PillBrand.MILLINETTE20 || brand == PillBrand.MILLINETTE30 || brand == PillBrand.RIGEVIDON) {
            table = altArrowCoords;            
        }
        return table;
    }
    
    private void loadImages() {
        // Without a screen suffix, all images stay as they were, null before the first load.
        if (screenSuffix == null) {
            return;
        }
        
        arrowUpImage = ResourceLoader.loadScreenImage("Arrow_Up.png");
        arrowUpRightImage = ResourceLoader.loadScreenImage("Arrow_UpRight.png");
        arrowRightImage = ResourceLoader.loadScreenImage("Arrow_Right.png");
        arrowRightDownImage = ResourceLoader.loadScreenImage("Arrow_RightDown.png");
        arrowDownImage = ResourceLoader.loadScreenImage("Arrow_Down.png");
        arrowLeftDownImage = ResourceLoader.loadScreenImage("Arrow_LeftDown.png");
        arrowLeftImage = ResourceLoader.loadScreenImage("Arrow_Left.png");
        arrowLeftUpImage = ResourceLoader.loadScreenImage("Arrow_LeftUp.png");
        startImage = ResourceLoader.loadScreenImage("Start.png");
        mondayImage = ResourceLoader.loadScreenImage("Monday.png");
        tuesdayImage = ResourceLoader.loadScreenImage("Tuesday.png");
        wednesdayImage = ResourceLoader.loadScreenImage("Wednesday.png");
        thursdayImage = ResourceLoader.loadScreenImage("Thursday.png");
        fridayImage = ResourceLoader.loadScreenImage("Friday.png");
        saturdayImage = ResourceLoader.loadScreenImage("Saturday.png");
        sundayImage = ResourceLoader.loadScreenImage("Sunday.png");
        smallPunctured = ResourceLoader.loadScreenImage("SmallPillTriregol_Punctured.png");
        puncturedPillImage = ResourceLoader.loadScreenImage("PuncturedPill.png");
        missedPillImage = ResourceLoader.loadScreenImage("MissedPill.png");

        // Indexed by brand index, in the same order as brandColors.
        topBoxImage = ResourceLoader.loadScreenImage(topBoxImageNames[brand.getIndex()]);
        blisterImage = ResourceLoader.loadScreenImage(blisterImageNames[brand.getIndex()]);

        // Cleared first so images from a previous brand do not linger. Triregol uses the three
        // coloured images, and every other brand uses slotPillImage.
        slotPillImage = null;
        pinkPillImage = null;
        whitePillImage = null;
        ochrePillImage = null;
        if (brand == PillBrand.GEDERAL20) {
            slotPillImage = ResourceLoader.loadScreenImage("SlightlyYellowPill.png");
        }
        else if (brand == PillBrand.GEDERAL30) {
            slotPillImage = ResourceLoader.loadScreenImage("WhitePill.png");
        }
        else if (brand == PillBrand.MILLINETTE20) {
            slotPillImage = ResourceLoader.loadScreenImage("PaleYellowPill.png");
        }
        else if (brand == PillBrand.MILLINETTE30) {
            slotPillImage = ResourceLoader.loadScreenImage("YellowPill.png");
        }
        else if (brand == PillBrand.RIGEVIDON) {
            slotPillImage = ResourceLoader.loadScreenImage("WhitePill.png");
        }
        else if (brand == PillBrand.TRIREGOL) {
            pinkPillImage = ResourceLoader.loadScreenImage("PinkPill.png");
            whitePillImage = ResourceLoader.loadScreenImage("WhitePill.png");
            ochrePillImage = ResourceLoader.loadScreenImage("OchrePill.png");
        }
    }
    private Image topBoxImage = null;
    private Image blisterImage = null;
    private Image puncturedPillImage = null;
    private Image missedPillImage = null;

    /* Colors of the pills. */
    private Image slotPillImage = null;
    private Image pinkPillImage = null;
    private Image whitePillImage = null;
    private Image ochrePillImage = null;

    /* Arrows and related. */
    private Image arrowUpImage = null;
    private Image arrowUpRightImage = null;
    private Image arrowRightImage = null;
    private Image arrowRightDownImage = null;
    private Image arrowDownImage = null;
    private Image arrowLeftDownImage = null;
    private Image arrowLeftImage = null;
    private Image arrowLeftUpImage = null;
    private Image startImage = null;

    /* Day images. */
    private Image mondayImage = null;
    private Image tuesdayImage = null;
    private Image wednesdayImage = null;
    private Image thursdayImage = null;
    private Image fridayImage = null;
    private Image saturdayImage = null;
    private Image sundayImage = null;
    
    /* For Triregol. */
    private Image smallPunctured = null;
}
