/*
 * A fixed set of six pill brands, each with a label and an index. fromIndex maps an index back to
 * its constant; for example, 3 gives MILLINETTE30.
 */
package unnamed;

public final class PillBrand {

    private final String label;
    private final int index;

    /**
     * The private constructor keeps the six constants as the only instances, so brands can be
     * compared with ==.
     */
    private PillBrand(String label, int index) {
        this.label = label;
        this.index = index;
    }

    public final String toString() {
        return label;
    }

    public final int getIndex() {
        return index;
    }

    /**
     * Any index outside 0 to 5 returns null, so a caller that restores a stored index must handle
     * null.
     */
    public static PillBrand fromIndex(int index) {
        switch (index) {
            case 0: return GEDERAL20;
            case 1: return GEDERAL30;
            case 2: return MILLINETTE20;
            case 3: return MILLINETTE30;
            case 4: return RIGEVIDON;
            case 5: return TRIREGOL;
        }
        return null;
    }

    public static final PillBrand GEDERAL20 = new PillBrand("gederal20",  0);
    public static final PillBrand GEDERAL30 = new PillBrand("gederal30",  1);
    public static final PillBrand MILLINETTE20 = new PillBrand("millinette20",  2);
    public static final PillBrand MILLINETTE30 = new PillBrand("millinette30",  3);
    public static final PillBrand RIGEVIDON = new PillBrand("rigevidon",  4);
    public static final PillBrand TRIREGOL = new PillBrand("triregol",  5);

}
