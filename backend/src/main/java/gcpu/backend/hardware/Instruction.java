/*
 * The GCPU instruction set, defined once for the assembler, the simulator and the editor's
 * highlighting. An opcode is (ordinal + 1) * 4 plus the slot of its addressing mode, so opcode 0,
 * the value of unwritten memory, is illegal. Byte and word instructions take immediate, direct and
 * indexed operands; stores and JMP take direct and indexed ones; branches take a relative target.
 * Instruction sizes: immediate 2 bytes (3 for X and Y), direct 3, indexed 2, relative 2.
 */
package gcpu.backend.hardware;

import java.util.Locale;

public enum Instruction {
    LDAA(Operand.BYTE), LDAB(Operand.BYTE), ADDA(Operand.BYTE), ADDB(Operand.BYTE),
    SUBA(Operand.BYTE), SUBB(Operand.BYTE), ANDA(Operand.BYTE), ANDB(Operand.BYTE),
    ORAA(Operand.BYTE), ORAB(Operand.BYTE), STAA(Operand.STORE), STAB(Operand.STORE),
    LDX(Operand.WORD), LDY(Operand.WORD), STX(Operand.STORE), STY(Operand.STORE),
    JMP(Operand.STORE), BRA(Operand.BRANCH), BEQ(Operand.BRANCH), BNE(Operand.BRANCH),
    BMI(Operand.BRANCH), BPL(Operand.BRANCH);

    /** What an instruction's operand is: a byte, a word, an address only, or a branch target. */
    public enum Operand { BYTE, WORD, STORE, BRANCH }

    /** Addressing modes; the slot is the low two bits of the opcode. */
    public enum Mode {
        IMMEDIATE(0), DIRECT(1), INDEXED_X(2), INDEXED_Y(3), RELATIVE(0);

        final int slot;

        Mode(int slot) {
            this.slot = slot;
        }
    }

    public final Operand operand;

    Instruction(Operand operand) {
        this.operand = operand;
    }

    public boolean allows(Mode mode) {
        switch (operand) {
            case BRANCH:
                return mode == Mode.RELATIVE;
            case STORE:
                return mode != Mode.IMMEDIATE && mode != Mode.RELATIVE;
            default:
                return mode != Mode.RELATIVE;
        }
    }

    public int opcode(Mode mode) {
        return (ordinal() + 1) * 4 + mode.slot;
    }

    public int size(Mode mode) {
        if (mode == Mode.DIRECT || (mode == Mode.IMMEDIATE && operand == Operand.WORD)) {
            return 3;
        }
        return 2;
    }

    /** The instruction with this mnemonic, in any case, or null. */
    public static Instruction forMnemonic(String mnemonic) {
        for (Instruction instruction : values()) {
            if (instruction.name().equals(mnemonic.toUpperCase(Locale.ROOT))) {
                return instruction;
            }
        }
        return null;
    }

    /** The instruction of an opcode, or null for an illegal opcode. */
    static Instruction decode(int opcode) {
        int index = opcode / 4 - 1;
        if (index < 0 || index >= values().length) {
            return null;
        }
        Instruction instruction = values()[index];
        Mode mode = instruction.decodeMode(opcode);
        return instruction.allows(mode) && instruction.opcode(mode) == opcode ? instruction : null;
    }

    Mode decodeMode(int opcode) {
        return operand == Operand.BRANCH ? Mode.RELATIVE : Mode.values()[opcode & 3];
    }
}
