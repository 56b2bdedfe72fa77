/*
 * Saves a Hashtable of String keys and String values as one record in a MIDP record store, and
 * loads it back. saveTable encodes the table as an int count followed by UTF key/value pairs, then
 * writes the bytes to record 1. loadTable reads record 1, and decodeTable reverses that encoding.
 * Both public methods open the store through openStore, which creates it if absent, and close it
 * through closeStore. Any store or encoding failure prints to stderr and exits the VM with status
 * 1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/** Provides the platform-specific mechanisms for storing and loading hashtables of
 * string keys and values.
 */
public final class HashtableStore {

    /**
     * Reads the entry count first, then that many key/value pairs in write order. A count larger
     * than the data makes readUTF throw EOFException, which reaches loadTable as an IOException.
     */
    private static Hashtable decodeTable(byte[] hashTableBytes) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(hashTableBytes);
        DataInputStream dis = new DataInputStream(byteArrayInputStream);
        
        int numEntries = dis.readInt();
        Hashtable hashTable = new Hashtable(numEntries);
        while(numEntries-- > 0) {
            String key = dis.readUTF();
            String value = dis.readUTF();
            hashTable.put(key, value);
        }
        dis.close();
        return hashTable;
    }

    /** Saves the given table of string key-values to the given store.
     * @param table The table to save.
     * @param storeName The name of the record store to save to.
     */
    public static void saveTable(Hashtable table, String storeName) {
        RecordStore store = openStore(storeName);
        byte[] newByteArray;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(byteArrayOutputStream);
            // The count must come first so decodeTable knows how many pairs follow. Every key and
            // value must be a String, or the casts below throw ClassCastException.
            dout.writeInt(table.size());
            for(Enumeration e = table.keys(); e.hasMoreElements(); ) {
                String key = (String)e.nextElement();
                String val = (String)table.get(key);
                dout.writeUTF(key);
                dout.writeUTF(val);
            }
            dout.close();
            newByteArray = byteArrayOutputStream.toByteArray();
        }
        catch (IOException e) {
            System.err.print("Unable to encode hashtable to record store [" + storeName + "]" + e.toString());
            System.exit(1);
            // This is reached only if exit returns. It also lets the compiler see newByteArray as
            // assigned on every path to the write below.
            return;
        }
        try {
            // A fresh store gets record ID 1 from its first addRecord, so every later save
            // overwrites that same record with setRecord.
            if (store.getNumRecords() == 0) {
                store.addRecord(newByteArray, 0, newByteArray.length);
            }
            else {
                store.setRecord(1, newByteArray, 0, newByteArray.length);
            }
        }
        catch (Exception e) {
            System.err.print("Unable to write hashtable to record store [" + storeName + "]" + e.toString());
            System.exit(1);
        }
        closeStore(store, storeName);
    }

    /** Loads a table from the given store into a {@link Hashtable}, or an
     * empty table if the store holds no record yet.
     * @param storeName The name of the record store to load from.
     * @return The loaded table.
     */
    public static Hashtable loadTable(String storeName) {
        RecordStore store = openStore(storeName);
        byte[] tableBytes = null;
        try {
            // If the store has no record yet, getRecord throws InvalidRecordIDException, which is
            // turned into an empty table. The finally block still closes the store.
            tableBytes = store.getRecord(1);
        }
        catch (InvalidRecordIDException e) {
            return new Hashtable();                
        }
        catch (Exception e) {
            System.err.print("Unable to read hashtable from record store [" + storeName + "]" + e.toString());
            System.exit(1);
        }
        finally {
            closeStore(store, storeName);
        }
        Hashtable newTable = null;
        try {
            // Decoding runs after the store is closed, because the record bytes are already held
            // in tableBytes.
            newTable = decodeTable(tableBytes);
        }
        catch (IOException e) {
            System.err.print("Unable to decode hashtable from record store [" + storeName + "]" + e.toString());
            System.exit(1);
        }
        return newTable;
    }

    private static RecordStore openStore(String storeName) {
        RecordStore store = null;
        try {
            // Passing true creates the store when it does not exist, so loading a missing store
            // yields an empty table instead of an error.
            store = RecordStore.openRecordStore(storeName, true);
        }
        catch (Exception e) {
            System.err.print("Unable to open record store [" + storeName + "]" + e.toString());
            System.exit(1);
        }
        return store;
    }

    private static void closeStore(RecordStore store, String storeName) {
        try {
            store.closeRecordStore();
        }
        catch (Exception e) {
            System.err.print("Unable to close record store [" + storeName + "]" + e.toString());
            System.exit(1);
        }
    }
}
