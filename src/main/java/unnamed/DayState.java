package unnamed;

/**
 * The three day states; compare with ==. The label is the value written to the history, so
 * changing it stops older entries from being read back.
 */
public final class DayState {

    /** An instance of the state. A day on the calendar can only be in one of these states. */
    public static final DayState NORMAL = new DayState("normal");
    public static final DayState TAKEN = new DayState("taken");
    public static final DayState MISSED = new DayState("missed");

    /** The state's label, also used as the value stored in the history. */
    private final String label;

    private DayState(String label) {
        this.label = label;
    }

    public final String toString() {
        return label;
    }

}
