/*
 * Holds conversion paths keyed by ClassKey, with an atomic slot for the last key used. The shared
 * static default is an Object-to-Object path with one DefaultTransform step and no extra entries.
 */
package app.converter;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import collection.CompactMap;
import engine.ConversionPath;
import engine.ConversionStep;
import keys.ClassKey;
import transform.DefaultTransform;

public final class ConverterCache {

    public static final ConversionPath<?, ?, ?> defaultConverter = new ConversionPath(
            Object.class,
            Object.class,
            Object.class,
            Collections.singletonList(
                    new ConversionStep(Object.class, Object.class, Object.class, Collections.EMPTY_LIST, new DefaultTransform(), null)
            ),
            null);

    public final CompactMap<ClassKey, ConversionPath<?, ?, ?>> cache = new CompactMap<>();
    public final AtomicReference<ClassKey> lastKey = new AtomicReference();
}
