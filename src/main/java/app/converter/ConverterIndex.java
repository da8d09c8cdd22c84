/*
 * Groups ConverterMapping lists under string keys and answers which target classes can be reached
 * from a source class. The keys list keeps first-seen order, so findTargets returns results in
 * registration order. Both methods lock the instance.
 */
package app.converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import load.TypeMapper;

public final class ConverterIndex {

    public final ArrayList keys;
    public final HashMap entries;

    public ConverterIndex() {
        this.keys = new ArrayList();
        this.entries = new HashMap();
    }

    /**
     * Returns the live list stored under key, creating and registering an empty one on first use;
     * callers add mappings by mutating the returned list.
     */
    public final synchronized List<ConverterMapping<?, ?>> listFor(String key) {
        if (!this.keys.contains(key)) {
            this.keys.add(key);
        }
        List<?> list = (List<?>) this.entries.get(key);
        if (list == null) {
            list = new ArrayList();
            this.entries.put(key, list);
        }
        return (List<ConverterMapping<?, ?>>) list;
    }

    public final synchronized ArrayList findTargets(Class from, Class to) {
        ArrayList targets = new ArrayList();
        for (Object key : this.keys) {
            List mappings = (List) this.entries.get((String) key);
            if (mappings == null) {
                continue;
            }
            for (ConverterMapping mapping : (List<ConverterMapping>) mappings) {
                // A mapping matches when it accepts a supertype of from and produces a subtype of
                // to: a Number-to-String mapping matches findTargets(Integer.class,
                // CharSequence.class).
                boolean match = mapping.from.isAssignableFrom(from) && to.isAssignableFrom(mapping.to);
                // The contains check keeps each target class once even when several mappings
                // produce it.
                if (match && !targets.contains(mapping.to)) {
                    targets.add(mapping.to);
                }
            }
        }
        return targets;
    }

    public static final class ConverterMapping<T, R> {
        public final Class<T> from;
        public final Class<R> to;
        public final TypeMapper<T, R> converter;

        public ConverterMapping(Class<T> from, Class<R> to, TypeMapper<T, R> converter) {
            this.from = from;
            this.to = to;
            this.converter = converter;
        }
    }
}
