/*
 * One 8-bit machine word. bits[0] is the most significant bit. A value from -128 to 255 fits: the
 * negative ones are stored in two's complement. Wider values are split into words by wordFactory.
 */
package gcpu.backend.hardware;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;

import java.util.List;

public class Data {

    public static final int WIDTH = 8;

    public int[] bits = new int[WIDTH];

    /** A word holding zero. */
    Data() {
    }

    public Data(int value, List<Token> source) throws AssemblerException {
        assertValidByte(value, source);
        setValue(value);
    }

    /** Fills the bits from the low eight bits of value. */
    void setValue(int value) {
        for (int i = 0; i < WIDTH; i++) {
            bits[i] = (value >> (WIDTH - 1 - i)) & 1;
        }
    }

    public int toUnsignedInt() {
        int value = 0;
        for (int bit : bits) {
            value = (value << 1) | bit;
        }
        return value;
    }

    public int toSignedInt() {
        return (byte) toUnsignedInt();
    }

    public String toHexString() {
        return String.format("%02X", toUnsignedInt());
    }

    public static void assertValidByte(int value, List<Token> source) throws AssemblerException {
        if (value < -128 || value > 255) {
            throw new AssemblerException("Value " + value + " does not fit in a byte", source);
        }
    }

    public static void assertValidWord(int value, List<Token> source) throws AssemblerException {
        if (value < -32768 || value > 65535) {
            throw new AssemblerException("Value " + value + " does not fit in a word", source);
        }
    }

    /**
     * Splits a 16-bit value into its low word (index 0) and high word (index 1).
     */
    public static Data[] wordFactory(int value, List<Token> source) throws AssemblerException {
        assertValidWord(value, source);
        return new Data[] {new Data(value & 0xFF, source), new Data((value >> 8) & 0xFF, source)};
    }
}
