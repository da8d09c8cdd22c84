/*
 * Wraps a non-null object as a cache key. Equality and hash code come from the wrapped object, and
 * the digest bytes come from its string form.
 */
package app.imagecache.keys;

import java.security.MessageDigest;

import app.imagecache.CacheKey;
import app.util.Arguments;

public final class ObjectKey implements CacheKey {

    public final Object key;

    public ObjectKey(Object key) {
        Arguments.checkNotNull(key, "Argument must not be null");
        this.key = key;
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        // Two keys whose objects print the same text feed identical bytes here, encoded with
        // CacheKey.CHARSET.
        messageDigest.update(this.key.toString().getBytes(CacheKey.CHARSET));
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof ObjectKey) {
            return this.key.equals(((ObjectKey) object).key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final String toString() {
        return "ObjectKey{object=" + this.key + "}";
    }
}
