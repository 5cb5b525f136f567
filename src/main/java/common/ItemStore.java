/*
 * Keeps up to capacity Item objects sorted by Item.comesBefore and copies them to and from an RMS
 * record store, one serialized item per record. insert places each item at its sorted slot and
 * drops the last item when the array is full. load rebuilds the array through insert from every
 * readable record, and save writes the first count items back either as new records or over
 * records 1 to count.
 */
package common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.Item;

public final class ItemStore {

    private int capacity;
    public Item itemFactory;
    public Item[] items;
    public int count;

    /**
     * Returns the first index whose item the new one comes before, so an item equal to existing
     * ones goes after them. Returns -1 only when that index equals capacity, meaning the store is
     * full and the item would sort last.
     */
    public final int indexOf(Item item) {
        int i = 0;
        while (i < this.count) {
            if (item.comesBefore(this.items[i])) {
                break;
            }
            ++i;
        }
        if (i < this.capacity) {
            return i;
        }
        return -1;
    }
    public final int insert(Item item) {
        int insertIndex = this.indexOf(item);
        if (insertIndex == -1) {
            return -1;
        }
        // Shifts by swapping: the new item takes insertIndex and each displaced item moves one
        // slot on. Example: capacity 3 holding A, B, C, with X sorting before B, gives A, X, B; C
        // falls off and insert returns 1.
        for (int i = insertIndex; i < this.count; i++) {
            Item tmp = this.items[i];
            this.items[i] = item;
            item = tmp;
        }
        if (this.count < this.capacity) {
            this.items[this.count] = item;
            ++this.count;
        }
        return insertIndex;
    }
    /**
     * Only resets count; old references stay in the array until they are overwritten.
     */
    public final void clear() {
        this.count = 0;
    }

    /**
     * Returns false when a record store error ends the save; the store is closed either way.
     */
    public final boolean save(String recordStoreName, boolean append) {
        RecordStore rms = null;
        boolean saved = false;
        try {
            rms = RecordStore.openRecordStore(recordStoreName, true);
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            DataOutputStream dOut = new DataOutputStream(bOut);
            for (int i = 0; i < this.count; i++) {
                // Reset for each item so every record holds one item's bytes only.
                bOut.reset();
                this.items[i].write(dOut);
                byte[] data = bOut.toByteArray();
                if (append) {
                    rms.addRecord(data, 0, data.length);
                } else {
                    // Overwrites record ids 1 to count; a missing id raises a
                    // RecordStoreException, which ends the loop and makes the result false.
                    rms.setRecord(i + 1, data, 0, data.length);
                }
            }
            saved = true;
        } catch (RecordStoreException rse) {
        }
        try {
            if (rms != null) {
                rms.closeRecordStore();
            }
        } catch (RecordStoreException rse) {
            saved = false;
        }
        return saved;
    }

    public final void load(String recordStoreName) {
        this.clear();
        RecordStore rms = null;
        RecordEnumeration re = null;
        try {
            rms = RecordStore.openRecordStore(recordStoreName, true);
            re = rms.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                ByteArrayInputStream bIn = new ByteArrayInputStream(re.nextRecord());
                DataInputStream in = new DataInputStream(bIn);
                // Creates a fresh item from the factory for each record. An item that fails to
                // read is skipped, and insert drops it when the store is full and it sorts last.
                Item item = this.itemFactory.create();
                try {
                    item.read(in);
                    this.insert(item);
                } catch (Exception e) {
                }
            }
        } catch (RecordStoreException rse) {
        }
        try {
            if (re != null) {
                re.destroy();
            }
            if (rms != null) {
                rms.closeRecordStore();
            }
        } catch (RecordStoreException rse) {

        }
    }

    public ItemStore(Item itemFactory, int capacity, String recordStoreName) {
        this(itemFactory, capacity);
        this.load(recordStoreName);
    }
    public ItemStore(Item itemFactory, int capacity) {
        this.count = 0;
        this.itemFactory = itemFactory;
        this.capacity = capacity;
        this.items = new Item[capacity];
    }
}
