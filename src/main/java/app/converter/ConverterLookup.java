/*
 * Finds the TypeLookup for a class by scanning registered entries in list order and returning the
 * first whose type is the requested class or one of its supertypes, or null if none match.
 */
package app.converter;

import java.util.ArrayList;

import load.TypeLookup;

public final class ConverterLookup {
    public final ArrayList entries = new ArrayList();

    public final <Z> TypeLookup<Z> find(Class<Z> type) {
        synchronized (this) {
            int size = this.entries.size();
            for (int i = 0; i < size; i++) {
                LookupEntry entry = (LookupEntry) this.entries.get(i);
                // The first match wins, so an Object entry placed before a String entry would
                // answer every String lookup.
                if (entry.type.isAssignableFrom(type)) {
                    return entry.lookup;
                }
            }
            return null;
        }
    }

    public static final class LookupEntry<T> {
        public final Class<T> type;
        public final TypeLookup<T> lookup;

        public LookupEntry(Class<T> type, TypeLookup<T> lookup) {
            this.type = type;
            this.lookup = lookup;
        }
    }
}
