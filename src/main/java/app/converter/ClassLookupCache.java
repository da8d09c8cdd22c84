/*
 * Holds state for class-list lookups: an atomic slot for the most recent ClassKey and a CompactMap
 * from keys to lists of classes.
 */
package app.converter;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import collection.CompactMap;
import keys.ClassKey;

public final class ClassLookupCache {
    public final AtomicReference<ClassKey> lastKey = new AtomicReference();
    public final CompactMap<ClassKey, List<Class<?>>> listsByKey = new CompactMap<>();
}
