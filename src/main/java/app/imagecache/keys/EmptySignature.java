/*
 * A shared cache key that writes nothing into the digest, so hashing it leaves the digest state
 * unchanged.
 */
package app.imagecache.keys;

import java.security.MessageDigest;

import app.imagecache.CacheKey;

public final class EmptySignature implements CacheKey {
    public static final EmptySignature INSTANCE = new EmptySignature();

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
    }

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}
