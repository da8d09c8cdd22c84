/*
 * Builds a ChaCha state for a 192-bit nonce in two stages. It first derives a new 256-bit key from
 * the main key and nonce words 0–3, then fills a normal state with that key, the counter, a zero
 * word and nonce words 4–5.
 */
package app.crypto.chacha20;

import java.security.InvalidKeyException;
import java.util.Arrays;

public final class XChaCha20 extends ChaChaBase {

    @Override
    public final int[] initialState(int[] nonce, int counter) {
        if (nonce.length == 6) {
            int[] state = new int[16];
            int[] subKey = new int[16];
            System.arraycopy(ChaCha20Core.constants, 0, subKey, 0, ChaCha20Core.constants.length);
            System.arraycopy(this.keyWords, 0, subKey, ChaCha20Core.constants.length, 8);
            subKey[12] = nonce[0];
            subKey[13] = nonce[1];
            subKey[14] = nonce[2];
            subKey[15] = nonce[3];
            // The shuffled words are used without adding the starting words back, and words 0–3
            // plus 12–15 form the derived key.
            ChaCha20Core.shuffleRounds(subKey);
            subKey[4] = subKey[12];
            subKey[5] = subKey[13];
            subKey[6] = subKey[14];
            subKey[7] = subKey[15];
            int[] derivedKey = Arrays.copyOf(subKey, 8);
            System.arraycopy(ChaCha20Core.constants, 0, state, 0, ChaCha20Core.constants.length);
            System.arraycopy(derivedKey, 0, state, ChaCha20Core.constants.length, 8);
            state[12] = counter;
            // Word 13 is fixed at zero, so only the last two nonce words reach the block state
            // directly.
            state[13] = 0;
            state[14] = nonce[4];
            state[15] = nonce[5];
            return state;
        }
        throw new IllegalArgumentException(String.format("XChaCha20 uses 192-bit nonces, but got a %d-bit nonce", new Object[] { Integer.valueOf(nonce.length * 32)}));
    }

    @Override
    public final int nonceLength() {
        return 24;
    }

    public XChaCha20(int initialCounter, byte[] key) throws InvalidKeyException {
        super(initialCounter, key);
    }
}
