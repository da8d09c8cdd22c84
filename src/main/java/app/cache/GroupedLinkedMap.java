/*
 * Stores a list of values for each Poolable key and links the keys' entries into a circular doubly
 * linked list around a sentinel head. get moves a key's entry to the front and pops that entry's
 * last value. put appends a value, and a new key's entry goes to the back. removeLast walks from
 * the back toward the front, returns the first value it can pop, and unlinks and releases any
 * empty entries it passes. When the map already holds an equal key, the caller's key is released
 * and the stored one is kept.
 */
package app.cache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A linked map that keeps a list of values per key. {@link #get} moves the key's entry to the
 * front, {@link #put} adds new keys at the back and {@link #removeLast} takes values from the back.
 */
public final class GroupedLinkedMap<K extends Poolable, V> {
    /**
     * Sentinel with a null key: head.next is the front and head.prev is the back, and an empty
     * list is the head pointing to itself.
     */
    public final LinkedEntry<K, V> head = new LinkedEntry<>();
    public final HashMap<K, LinkedEntry<K, V>> keyToEntries = new HashMap<>();

    public final V get(K key) {
        LinkedEntry<K, V> entry = keyToEntries.get(key);
        if (entry == null) {
            entry = new LinkedEntry<>(key);
            keyToEntries.put(key, entry);
        } else {
            // An equal key is already stored in the entry, so the caller's duplicate is given back
            // to its pool.
            key.release();
        }

        // A fresh entry still links to itself, so the removeEntry inside makeHead changes nothing.
        // For a new key this returns null but leaves an empty entry at the front.
        makeHead(entry);
        return entry.removeLast();
    }

    public final void put(K key, V value) {
        LinkedEntry<K, V> entry = keyToEntries.get(key);

        if (entry == null) {
            entry = new LinkedEntry<>(key);
            makeTail(entry);
            keyToEntries.put(key, entry);
        } else {
            key.release();
        }

        entry.add(value);
    }

    public final V removeLast() {
        // LinkedEntry does not override equals, so this is an identity check that stops after a
        // full lap back to the sentinel.
        for (LinkedEntry<K, V> last = head.prev; !last.equals(head); last = last.prev) {
            V removed = last.removeLast();
            if (removed != null) {
                return removed;
            }

            // Drop the empty entry and keep looking.
            removeEntry(last);
            // The map slot and the key are dropped together with the entry, so a later put for
            // this key creates a fresh entry at the back.
            keyToEntries.remove(last.key);
            last.key.release();
        }

        return null;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        for (LinkedEntry<K, V> current = head.next;
             // the iterated pair isn't equal to the head, keep running.
             !current.equals(head);
             current = current.next) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");
        }
        if (hadAtLeastOneItem) {
            // Removes the trailing ", " left by the last item.
            sb.delete(sb.length() - 2 /* start */, sb.length() /* end */);
        }
        return sb.append(" )").toString();
    }

    public static final
    class LinkedEntry<K, V> {
        public final K key;
        /**
         * Self-links make a new entry a one-element ring, so the first unlink is harmless.
         */
        public LinkedEntry<K, V> prev = this;
        public LinkedEntry<K, V> next = this;
        public ArrayList<V> values;

        public LinkedEntry(Poolable key) {
            this.key = (K) key;
        }

        public LinkedEntry() {
            this(null);
        }

        /**
         * Pops from the end of the list and gives null when the list is empty or was never
         * created.
         */
        V removeLast() {
            final int valueSize = size();
            return valueSize > 0 ? values.remove(valueSize - 1) : null;
        }

        void add(V value) {
            if (values == null) {
                values = new ArrayList<>();
            }
            values.add(value);
        }

        int size() {
            return values != null ? values.size() : 0;
        }
    }

    private
    void makeHead(LinkedEntry<K, V> entry) {
        removeEntry(entry);
        entry.prev = head;
        entry.next = head.next;
        updateEntry(entry);
    }

    private
    void makeTail(LinkedEntry<K, V> entry) {
        removeEntry(entry);
        entry.prev = head.prev;
        entry.next = head;
        updateEntry(entry);
    }

    private static <K, V>
    void removeEntry(LinkedEntry<K, V> entry) {
        // The entry keeps its stale prev and next after unlinking, so callers must reassign both
        // before relinking.
        entry.prev.next = entry.next;
        entry.next.prev = entry.prev;
    }

    private static <K, V>
    void updateEntry(LinkedEntry<K, V> entry) {
        entry.next.prev = entry;
        entry.prev.next = entry;
    }
}
