package br.com.valtetec.game.hungry;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
    private RecordStore store;
    /**
     * Static: every instance opens the store named by the last constructor call.
     */
    private static String storeName;

    public RecordStorage(String string) {
        RecordStorage.storeName = string;
    }

    public final void open() throws RecordStoreException {
        this.store = RecordStore.openRecordStore(storeName, true);
    }

    public final void addRecord(String string) throws RecordStoreException {
        // Empty strings are never stored. getBytes uses the platform's default encoding.
        if (string.length() > 0) {
            byte[] bytes = string.getBytes();
            this.store.addRecord(bytes, 0, bytes.length);
        }
    }

    public final String getRecord(int id) throws RecordStoreException {
        // A record that is not there throws InvalidRecordIDException.
        return new String(this.store.getRecord(id));
    }

    public final void setRecord(int id, String string) throws RecordStoreException {
        // Only overwrites a record that already holds data, and, as addRecord, never stores an empty
        // string, which getRecord could not read back.
        if (string.length() > 0 && this.store.getRecordSize(id) > 0) {
            byte[] bytes = string.getBytes();
            this.store.setRecord(id, bytes, 0, bytes.length);
        }
    }

    public final String toString() {
        String description;
        try {
            // Shows records 1 to 3. A missing record or any store error gives "erro".
            description = new StringBuffer().append(this.getRecord(1)).append(", ").append(this.getRecord(2)).append(", ").append(this.getRecord(3)).toString();
        }
        catch (RecordStoreException e) {
            description = "erro";
        }
        return description;
    }
}
