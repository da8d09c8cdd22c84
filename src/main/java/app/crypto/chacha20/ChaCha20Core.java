/*
 * Holds the ChaCha block-function primitives. quarterRound mixes four state words in place,
 * shuffleRounds applies it in column then diagonal order, and toWords turns little-endian bytes
 * into int words for keys, nonces and constants.
 */
package app.crypto.chacha20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public final class ChaCha20Core {
    /**
     * Four words decoded from a 16-byte table, which callers copy into state words 0–3.
     */
    public static final int[] constants = toWords(new byte[]{101, 120, 112, 97, 110, 100, 32, 51, 50, 45, 98, 121, 116, 101, 32, 107});

    public static void quarterRound(int a, int b, int c, int d, int[] state) {
        state[a] = state[a] + state[b];
        state[d] = state[d] ^ state[a];
        // Java masks shift distances to five bits, so >>> -16 acts as >>> 16 and the pair rotates
        // left by 16. The later pairs rotate left by 12, 8 and 7 the same way.
        state[d] = state[d] >>> -16 | state[d] << 16;
        state[c] = state[c] + state[d];
        state[b] = state[b] ^ state[c];
        state[b] = state[b] >>> -12 | state[b] << 12;
        state[a] = state[a] + state[b];
        state[d] = state[d] ^ state[a];
        state[d] = state[d] >>> -8 | state[d] << 8;
        state[c] = state[c] + state[d];
        state[b] = state[b] ^ state[c];
        state[b] = state[b] >>> -7 | state[b] << 7;
    }

    public static void shuffleRounds(int[] state) {
        // Ten passes of four column and four diagonal quarter rounds make twenty rounds in all.
        for (int i = 0; i < 10; i++) {
            quarterRound(0, 4, 8, 12, state);
            quarterRound(1, 5, 9, 13, state);
            quarterRound(2, 6, 10, 14, state);
            quarterRound(3, 7, 11, 15, state);
            quarterRound(0, 5, 10, 15, state);
            quarterRound(1, 6, 11, 12, state);
            quarterRound(2, 7, 8, 13, state);
            quarterRound(3, 4, 9, 14, state);
        }
    }

    public static int[] toWords(byte[] bytes) {
        // A byte count not divisible by four leaves its trailing bytes out, and 32 key bytes give
        // 8 words.
        IntBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        int[] words = new int[buffer.remaining()];
        buffer.get(words);
        return words;
    }
}
