/*
 * Two static helpers: an integer bit-mixing step, and a quick guess at whether a buffer holds
 * text.
 */
package collect.immutable;

import java.io.EOFException;

import jf.Buffer;

import runtime.Intrinsics;

public final class TextChecks {
    public static int hashScramble(int h) {
        int k = h * -862048943;
        k = Integer.rotateLeft(k, 15);
        h = k * 461845907;
        return h;
    }

    public static final boolean isProbablyText(Buffer buffer) {
        Intrinsics.e(buffer, "<this>");
        try {
            long l;
            Buffer buffer2 = new Buffer();
            l = buffer.size;
            // Reading happens on a copy of at most the first 64 bytes, and an empty buffer counts
            // as text.
            l = l <= 64L ? l : 64L;
            buffer.copyTo(buffer2, 0L, l);
            for (l = 16; l > 0 && !buffer2.exhausted(); --l) {
                int n = buffer2.readUtf8CodePoint();
                // Up to 16 code points are checked. A control character other than whitespace,
                // such as 0, means not text, while tab or newline pass.
                boolean bl = Character.isISOControl(n) && !Character.isWhitespace(n);
                if (!bl) continue;
                return false;
            }
        } catch (EOFException eOFException) {
            return false;
        }
        return true;
    }
}
