/*
 * Encrypts or decrypts by XORing data with ChaCha keystream blocks. Subclasses supply the nonce
 * size and decide how key, nonce and counter fill the 16-word state. xorKeystream calls
 * keystreamBlock once per 64-byte block, counting up from the counter given at construction.
 */
package app.crypto.chacha20;

import com.google.crypto.tink.subtle.Bytes;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

public abstract class ChaChaBase {

    public final int[] keyWords;
    public final int initialCounter;

    public ChaChaBase(int initialCounter, byte[] bytes) throws InvalidKeyException {
        // Only a 32-byte key is accepted, which gives eight little-endian key words.
        if (bytes.length == 32) {
            this.keyWords = ChaCha20Core.toWords(bytes);
            this.initialCounter = initialCounter;
            return;
        }
        throw new InvalidKeyException("The key length in bytes must be 32.");
    }

    public abstract int[] initialState(int[] nonce, int counter);

    public abstract int nonceLength();

    public final ByteBuffer keystreamBlock(int counter, byte[] nonce) {
        int[] initialState = initialState(ChaCha20Core.toWords(nonce), counter);
        int[] keyStream = ((int[]) initialState.clone()).clone();
        ChaCha20Core.shuffleRounds(keyStream);
        for (int ii = 0; ii < initialState.length; ii++) {
            int word = initialState[ii];
            // Adding the starting words back onto the shuffled words forms the block output.
            keyStream[ii] = (keyStream[ii] + word);
        }
        ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asIntBuffer().put(keyStream, 0, 16);
        return buffer;
    }

    public final void xorKeystream(byte[] bytes, ByteBuffer output, ByteBuffer input) throws GeneralSecurityException {
        if (bytes.length == nonceLength()) {
            int dataLength = input.remaining();
            // The loop runs one more time than there are whole blocks. For example, 100 bytes give
            // two passes that XOR 64 then 36 bytes, and 128 bytes give three passes, the last
            // XORing zero bytes.
            int length = (dataLength / 64) + 1;
            for (int i = 0; i < length; i++) {
                ByteBuffer key = keystreamBlock(this.initialCounter + i, bytes);
                if (i == dataLength / 64) {
                    Bytes.xor(output, input, key, dataLength % 64);
                } else {
                    Bytes.xor(output, input, key, 64);
                }
            }
            return;
        }
        throw new GeneralSecurityException("The nonce length (in bytes) must be " + nonceLength());
    }
}
