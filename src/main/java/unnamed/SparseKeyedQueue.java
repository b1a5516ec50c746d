/*
 * Holds values in ascending integer-key order and answers which value applies at a given key;
 * every value that leaves the queue is handed to the consumer. A cached index makes lookups at
 * nearby keys cheap.
 */
package unnamed;

import android.util.SparseArray;

final class SparseKeyedQueue<V> {

    private final SparseArray<V> entries;
    private final ValueConsumer<V> consumer;
    // Cached read position; -1 when unset.
    private int lastIndex;

    public SparseKeyedQueue(ValueConsumer<V> consumer) {
        this.entries = new SparseArray<>();
        this.consumer = consumer;
        lastIndex = -1;
    }

    /**
     * Keys must not decrease; appending a key equal to the last one replaces that value, and the
     * old value goes to the consumer first.
     */
    public void append(int key, V entry) {
        if (lastIndex == -1) {
            // lastIndex is -1 only while the queue is empty.
            Checks.checkState(entries.size() == 0);
            lastIndex = 0;
        }
        if (entries.size() > 0) {
            int lastKey = entries.keyAt(entries.size() - 1);
            Checks.checkArgument(key >= lastKey);
            if (lastKey == key) {
                consumer.accept(entries.valueAt(entries.size() - 1));
            }
        }
        entries.append(key, entry);
    }


    public void flush() {
        for (int i = 0; i < entries.size(); i++) {
            consumer.accept(entries.valueAt(i));
        }
        lastIndex = -1;
        entries.clear();
    }


    public void discardAfter(int key) {
        // Walks from the end, removing each entry keyed above key, then clamps the cursor to the
        // smaller range, or resets it when the queue empties.
        for (int i = entries.size() - 1; i >= 0 && key < entries.keyAt(i); i--) {
            consumer.accept(entries.valueAt(i));
            entries.removeAt(i);
        }
        lastIndex = entries.size() > 0 ? Math.min(lastIndex, entries.size() - 1) : -1;
    }


    public void discardBefore(int key) {
        for (int i = 0; i < entries.size() - 1; i++) {
            if (key < entries.keyAt(i + 1)) {
                break;
            }
            consumer.accept(entries.valueAt(i));
            entries.removeAt(i);
            // Keeps the cursor on the same entry after an entry in front of it is removed.
            if (lastIndex > 0) {
                lastIndex--;
            }
        }
    }


    /**
     * Moves the cursor back, then forward, to the last entry whose key is at most key, or the
     * first entry when key is smaller than all; with keys 0, 10 and 20, key 15 returns the value
     * at 10. The queue must be non-empty.
     */
    public V getValueAt(int key) {
        if (lastIndex == -1) {
            lastIndex = 0;
        }
        while (lastIndex > 0 && key < entries.keyAt(lastIndex)) {
            lastIndex--;
        }
        while (lastIndex < entries.size() - 1 && key >= entries.keyAt(lastIndex + 1)) {
            lastIndex++;
        }
        return entries.valueAt(lastIndex);
    }


    public V getLast() {
        return entries.valueAt(entries.size() - 1);
    }


    public boolean isEmpty() {
        return entries.size() == 0;
    }
}
