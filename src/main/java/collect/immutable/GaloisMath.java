/*
 * Static helpers: two argument checks that throw with descriptive messages, and carry-less
 * arithmetic on binary polynomials. The polynomials are held as little-endian arrays of 64-bit
 * words, and addition is XOR. Reduced values take 193 bits: three full words plus bit 0 of word 3.
 * multiply builds the full product through 49-bit limbs, reduce folds seven words back down, and
 * multiplyReduce, square and power chain these steps.
 */
package collect.immutable;

import ni.BitSpread;

public final class GaloisMath {
    /**
     * Zero passes. A call with (-1, "count") throws IllegalArgumentException with the message
     * "count cannot be negative but was: -1".
     */
    public static void checkNonNegative(int n, String string) {

            if (n >= 0) return;
            int n2 = string.length();
            StringBuilder stringBuilder = new StringBuilder(n2 + 40);
            stringBuilder.append(string).append(" cannot be negative but was: ").append(n);
            String string2 = stringBuilder.toString();
            throw new IllegalArgumentException(string2);

    }

    /**
     * The key is checked first, so an entry where both are null reports "null key in entry:
     * null=null".
     */
    public static void checkNotNullEntry(Object key, Object value) {
        if (key == null) {
            String valueText = String.valueOf(value);
            int n = valueText.length();
            StringBuilder stringBuilder = new StringBuilder(n + 24);
            stringBuilder.append("null key in entry: null=").append(valueText);
            throw new NullPointerException(stringBuilder.toString());
        }
        if (value != null) return;
        String keyText = String.valueOf(key);
        int n = keyText.length();
        StringBuilder stringBuilder = new StringBuilder(n + 26);
        stringBuilder.append("null value in entry: ").append(keyText).append("=null");
        throw new NullPointerException(stringBuilder.toString());
    }

    public static void xor(long[] p, long[] q, long[] r) {
        r[0] = p[0] ^ q[0];
        r[1] = p[1] ^ q[1];
        r[2] = p[2] ^ q[2];
        r[3] = p[3] ^ q[3];
        r[4] = p[4] ^ q[4];
        r[5] = p[5] ^ q[5];
        r[6] = p[6] ^ q[6];
    }

    // splits four 64-bit words into 49-bit limbs
    public static void shiftLeft(long[] p, long[] q) {
        // Limb i holds input bits 49i to 49i+48; for example, bit 49 of p[0] becomes bit 0 of
        // q[1]. q[3] is not masked and keeps every bit from 147 up.
        long p_low = p[0];
        long p_b16_31 = p[1];
        long p_b32_47 = p[2];
        long p_high = p[3];
        q[0] = p_low & 0x1FFFFFFFFFFFFL;
        q[1] = (p_b16_31 << 15 ^ p_low >>> 49) & 0x1FFFFFFFFFFFFL;
        q[2] = (p_b32_47 << 30 ^ p_b16_31 >>> 34) & 0x1FFFFFFFFFFFFL;
        q[3] = p_high << 45 ^ p_b32_47 >>> 19;
    }

    /**
     * r must start zeroed with at least eight words, because every step XORs into it. Nine limb
     * products, taken of single limbs and of their XOR-sums, are combined by the prefix-XOR passes
     * and replace the sixteen of a schoolbook product.
     */
    public static void multiply(long[] p, long[] q, long[] r) {
        long[] p2 = new long[4];
        long[] q2 = new long[4];
        GaloisMath.shiftLeft(p, p2);
        GaloisMath.shiftLeft(q, q2);

        GaloisMath.multiplyAccumulate(p2[0], q2[0], r, 0);
        GaloisMath.multiplyAccumulate(p2[1], q2[1], r, 1);
        GaloisMath.multiplyAccumulate(p2[2], q2[2], r, 2);
        GaloisMath.multiplyAccumulate(p2[3], q2[3], r, 3);
        for (int i = 5; i > 0; --i) {
            r[i] = r[i] ^ r[i - 1];
        }

        GaloisMath.multiplyAccumulate(p2[0] ^ p2[1], q2[0] ^ q2[1], r, 1);
        GaloisMath.multiplyAccumulate(p2[2] ^ p2[3], q2[2] ^ q2[3], r, 3);
        for (int i = 7; i > 1; --i) {
            r[i] = r[i] ^ r[i - 2];
        }

        GaloisMath.multiplyAccumulate(p2[0] ^ p2[1] ^ p2[2] ^ p2[3], q2[0] ^ q2[1] ^ q2[2] ^ q2[3], r, 3);

        long[] p3 = new long[3];
        GaloisMath.multiplyAccumulate(p2[0] ^ p2[2], q2[0] ^ q2[2], p3, 0);
        GaloisMath.multiplyAccumulate(p2[1] ^ p2[3], q2[1] ^ q2[3], p3, 1);
        long p3_0 = p3[0];
        long p3_1 = p3[1];
        long p3_2 = p3[2];
        r[2] = r[2] ^ p3_0;
        r[3] = r[3] ^ p3_0 ^ p3_1;
        r[4] = r[4] ^ p3_1 ^ p3_2;
        r[5] = r[5] ^ p3_2;

        // At this point r[i] still holds the limb at bit 49i. Repacking puts r[2] (bit 98) at word
        // 1 bit 34 and r[7] (bit 343) at word 5 bit 23.
        long r_0 = r[0];
        long r_1 = r[1];
        long r_6 = r[6];
        long r_7 = r[7];
        r[0] = r_0 ^ r_1 << 49;
        r[1] = r_1 >>> 15 ^ r[2] << 34;
        r[2] = r[2] >>> 30 ^ r[3] << 19;
        r[3] = r[3] >>> 45 ^ r[4] << 4 ^ r[5] << 53;
        r[4] = r[4] >>> 60 ^ r_6 << 38 ^ r[5] >>> 11;
        r[5] = r_6 >>> 26 ^ r_7 << 23;
        r[6] = r_7 >>> 41;
        r[7] = 0L;
    }

    /**
     * XORs the carry-less product of p and q, both limbs of at most 49 bits, into r[k] (the low 49
     * bits) and r[k+1] (the rest). qm[j] is q times the 3-bit polynomial j.
     */
    public static void multiplyAccumulate(long p, long q, long[] r, int k) {
        long[] qm = new long[8];
        qm[1] = q;
        qm[2] = q << 1;
        qm[3] = qm[2] ^ q;
        qm[4] = q << 2;
        qm[5] = qm[4] ^ q;
        qm[6] = qm[3] << 1;
        qm[7] = qm[6] ^ q;

        int i = (int) p;
        long r_low0 = qm[i & 7] ^ qm[i >>> 3 & 7] << 3;
        long r_high0 = 0L;
        // Bits 0 to 5 are handled above. The 15-bit windows at 36, 21 and 6 cover bits 6 to 50,
        // and the loop stops at -9.
        int p_i = 36;
        do {
            int bits = (int) (p >>> p_i);
            long mi0 = qm[bits & 7] ^ qm[bits >>> 3 & 7] << 3 ^ qm[bits >>> 6 & 7] << 6 ^ qm[bits >>> 9 & 7] << 9 ^ qm[bits >>> 12 & 7] << 12;
            r_low0 ^= mi0 << p_i;
            // Java masks shift counts to six bits, so at p_i = 36 this shifts by 28 and keeps the
            // bits that << 36 dropped.
            r_high0 ^= mi0 >>> -p_i;
            p_i -= 15;
        } while (p_i > 0);

        r[k] = r[k] ^ 0x1FFFFFFFFFFFFL & r_low0;
        r[k + 1] = r[k + 1] ^ (r_low0 >>> 49 ^ r_high0 << 15);
    }

    /**
     * Squaring maps bit i to bit 2i, so bit 192 (bit 0 of p[3]) becomes bit 0 of q[6]. Higher bits
     * of p[3] are ignored.
     */
    public static void square(long[] p, long[] q) {
        BitSpread.spread(0,p[0], q);
        BitSpread.spread(2,p[1], q);
        BitSpread.spread(4,p[2], q);
        q[6] = p[3] & 1L;
    }

    public static void multiplyReduce(long[] p, long[] q, long[] r) {
        long[] temp = new long[8];
        GaloisMath.multiply(p, q, temp);
        GaloisMath.reduce(temp, r);
    }

    public static void reduce(long[] p, long[] q) {
        long p_low = p[0];
        long p_b15_31 = p[1];
        long p_b30_45 = p[2];
        long p_b45_57 = p[3];
        long p_b58_89 = p[4];
        long p_b90_104 = p[5];
        long p_high = p[6];
        long t1 = p_b58_89 ^ p_high >>> 50;
        long t2 = p_b45_57 ^ (p_high >>> 1 ^ p_high << 14) ^ p_b90_104 >>> 50;
        long t3 = t2 >>> 1;
        q[0] = p_low ^ t1 << 63 ^ t3 ^ t3 << 15;
        q[1] = t2 >>> 50 ^ (p_b15_31 ^ p_b90_104 << 63 ^ (t1 >>> 1 ^ t1 << 14));
        q[2] = p_b30_45 ^ p_high << 63 ^ (p_b90_104 >>> 1 ^ p_b90_104 << 14) ^ t1 >>> 50;
        q[3] = t2 & 1L;
    }

    /**
     * Computes p to the power 2^n by reduced squarings; for example, n = 3 squares three times.
     * Any n of 1 or less still squares once.
     */
    public static void power(int n, long[] p, long[] q) {
        long[] temp = new long[8];
        GaloisMath.square(p, temp);
        do {
            GaloisMath.reduce(temp, q);
            if (--n <= 0) break;
            GaloisMath.square(q, temp);
        } while (true);
    }
}
