/*
 * Concrete history store. getInstance lazily sets the shared singleton. loadHistory replaces the
 * whole table with the one stored under "history", and every persist writes the whole table back.
 */
package unnamed;

import java.util.Hashtable;

public final class PersistentHistory extends HistoryStore {

    private static String storeKey = "history";

    public static HistoryStore getInstance() {
        if (instance == null) {
            instance = new PersistentHistory();
        }
        return instance;
    }

    public final void loadHistory() {
        final Hashtable table = HashtableStore.loadTable(storeKey);
        // This discards any entries added before loading, so the call must come first.
        entries = table;
    }

    public final void persist() {
        HashtableStore.saveTable(entries, storeKey);
    }
}
