/*
 * The arithmetic and logic of the GCPU on 8-bit words; results wrap around to eight bits.
 */
package gcpu.backend.hardware;

import java.util.function.IntBinaryOperator;

public class ALU {

    private ALU() {
    }

    /** Copies the bits of source into target and returns target. */
    public static Data deepCopy(Data target, Data source) {
        System.arraycopy(source.bits, 0, target.bits, 0, Data.WIDTH);
        return target;
    }

    /** Stores the result of an 8-bit operation on target and operand into target. */
    static void apply(Data target, Data operand, IntBinaryOperator operation) {
        target.setValue(operation.applyAsInt(target.toUnsignedInt(), operand.toUnsignedInt()));
    }

    static void add(Data target, Data operand) {
        apply(target, operand, Integer::sum);
    }

    static void subtract(Data target, Data operand) {
        apply(target, operand, (a, b) -> a - b);
    }

    static void and(Data target, Data operand) {
        apply(target, operand, (a, b) -> a & b);
    }

    static void or(Data target, Data operand) {
        apply(target, operand, (a, b) -> a | b);
    }
}
