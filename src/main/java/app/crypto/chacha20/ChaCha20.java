/*
 * Builds the ChaCha20 block state for a 96-bit nonce. Words 0–3 hold the shared constants, 4–11
 * the eight key words, 12 the block counter and 13–15 the three nonce words.
 */
package app.crypto.chacha20;

import java.security.InvalidKeyException;

public final class ChaCha20 extends ChaChaBase {

    @Override
    public final int[] initialState(int[] nonce, int counter) {
        if (nonce.length != 3) {
            // Reports the size as words times 32, so an 8-byte nonce of two words is reported as
            // 64-bit.
            throw new IllegalArgumentException(String.format("ChaCha20 uses 96-bit nonces, but got a %d-bit nonce", new Object[] { Integer.valueOf(nonce.length * 32)}));
        }
        int[] state = new int[16];
        System.arraycopy(ChaCha20Core.constants, 0, state, 0, ChaCha20Core.constants.length);
        System.arraycopy(this.keyWords, 0, state, ChaCha20Core.constants.length, 8);
        state[12] = counter;
        System.arraycopy(nonce, 0, state, 13, nonce.length);
        return state;
    }

    @Override
    public final int nonceLength() {
        return 12;
    }

    public ChaCha20(int initialCounter, byte[] key) throws InvalidKeyException {
        super(initialCounter, key);
    }
}
