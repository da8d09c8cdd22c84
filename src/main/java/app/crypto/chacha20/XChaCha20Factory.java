/*
 * Creates XChaCha20 ciphers, which take 24-byte nonces, for the factory base; the constructor
 * hands the key to that base.
 */
package app.crypto.chacha20;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

public final class XChaCha20Factory extends ChaChaFactoryBase {
    @Override
    public final ChaChaBase newCipher(int initialCounter, byte[] key) throws InvalidKeyException {
        return new XChaCha20(initialCounter, key);
    }

    public XChaCha20Factory(byte[] key) throws GeneralSecurityException {
        super(key);
    }
}
