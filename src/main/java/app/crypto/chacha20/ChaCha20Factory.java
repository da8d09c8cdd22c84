/*
 * Creates ChaCha20 ciphers, which take 12-byte nonces, for the factory base; the constructor hands
 * the key to that base.
 */
package app.crypto.chacha20;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

public final class ChaCha20Factory extends ChaChaFactoryBase {
    @Override
    public final ChaChaBase newCipher(final int initialCounter, final byte[] bytes) throws InvalidKeyException {
        return new ChaCha20(initialCounter, bytes);
    }

    public ChaCha20Factory(byte[] key) throws GeneralSecurityException {
        super(key);
    }
}
