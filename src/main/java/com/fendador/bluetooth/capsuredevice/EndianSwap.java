/*
 * Reverses the byte order of primitive values and arrays, so that multi-byte numbers can move
 * between big-endian and little-endian layouts. The integer versions pick out each byte with
 * shifts and masks and put the bytes back in reverse order. The float and double versions apply
 * the int and long versions to the raw bit pattern, and each array version calls the matching
 * single-value version on every element. For the integer versions, swapping twice gives back the
 * input.
 */
package com.fendador.bluetooth.capsuredevice;

class EndianSwap {

    public static short swap (short value)
    {
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;

        // Masking with 0xff stops sign extension from leaking into the bytes; for example, 0x1234
        // gives b1 0x34 and b2 0x12, so the result is 0x3412, and the cast back to short keeps
        // only the low 16 bits.
        return (short) (b1 << 8 | b2 << 0);
    }


    public static int swap (int value)
    {
        int b1 = (value >> 0) & 0xff;
        int b2 = (value >> 8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;

        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }

    public static long swap (long value)
    {
        // The bytes are held as long so that shifts of 32 or more are done in 64 bits; with int
        // operands, Java would take the shift distance modulo 32.
        long b1 = (value >> 0) & 0xff;
        long b2 = (value >> 8) & 0xff;
        long b3 = (value >> 16) & 0xff;
        long b4 = (value >> 24) & 0xff;
        long b5 = (value >> 32) & 0xff;
        long b6 = (value >> 40) & 0xff;
        long b7 = (value >> 48) & 0xff;
        long b8 = (value >> 56) & 0xff;

        return b1 << 56 | b2 << 48 | b3 << 40 | b4 << 32 |
                b5 << 24 | b6 << 16 | b7 << 8 | b8 << 0;
    }

    public static float swap(float value) {
        // Float.floatToRawIntBits keeps every NaN payload, so a swapped pattern
        // that decodes as NaN survives a second round trip bit for bit.
        int intbits = Float.floatToRawIntBits(value);
        intbits = swap(intbits);
        return Float.intBitsToFloat(intbits);
    }

    public static double swap(double value) {
        // Double.doubleToRawLongBits also keeps NaN payloads, so the same round trip holds here.
        long longbits = Double.doubleToRawLongBits(value);
        longbits = swap(longbits);
        return Double.longBitsToDouble(longbits);
    }


    public static short[] swap(short[] ary) {
        // Each array version allocates a new array of the same length and leaves the input
        // unchanged; an empty array gives an empty result.
        short[] val = new short[ary.length];
        for (int i=0; i<ary.length; i++) {
            val[i] = swap(ary[i]);
        }
        return val;
    }

    public static int[] swap(int[] ary) {
        int[] val = new int[ary.length];
        for (int i=0; i<ary.length; i++) {
            val[i] = swap(ary[i]);
        }
        return val;
    }

    public static long[] swap(long[] ary) {
        long[] val = new long[ary.length];
        for (int i=0; i<ary.length; i++) {
            val[i] = swap(ary[i]);
        }
        return val;
    }

    public static float[] swap(float[] ary) {
        float[] val = new float[ary.length];
        for (int i=0; i<ary.length; i++) {
            val[i] = swap(ary[i]);
        }
        return val;
    }

    public static double[] swap(double[] ary) {
        double[] val = new double[ary.length];
        for (int i=0; i<ary.length; i++) {
            val[i] = swap(ary[i]);
        }
        return val;
    }
}
