/*
 * The simulated GCPU: 8-bit accumulators A and B, 16-bit index registers X and Y, a program
 * counter and a memory of 8-bit words with ROM at $0000-$3FFF and RAM at $4000-$7FFF. The condition
 * codes are those that the CCR view shows: Z is set when A is zero and N is A's top bit. step runs
 * one instruction of the Instruction table at the program counter.
 */
package gcpu.backend.hardware;

import gcpu.backend.hardware.Instruction.Mode;

public class GCPU {

    private static final int ROM_START = 0x0000;
    private static final int ROM_END = 0x3FFF;
    private static final int RAM_START = 0x4000;
    private static final int RAM_END = 0x7FFF;

    private final Data[] memory = new Data[RAM_END + 1];
    private final Data a = new Data();
    private final Data b = new Data();
    private int x;
    private int y;
    private int programCounter = ROM_START;

    public int getRomStart() {
        return ROM_START;
    }

    public int getRomEnd() {
        return ROM_END;
    }

    public int getRamStart() {
        return RAM_START;
    }

    public int getRamEnd() {
        return RAM_END;
    }

    public int getDefaultMemoryValue() {
        return 0;
    }

    public boolean isInScope(int address) {
        return address >= 0 && address <= RAM_END;
    }

    public boolean isROM(int address) {
        return address >= ROM_START && address <= ROM_END;
    }

    /** The word at an address, or null where nothing was written. */
    public Data load(int address) {
        checkScope(address);
        return memory[address];
    }

    /** Stores a copy of the word; ROM can't be written by a program. */
    public void store(int address, Data value) {
        if (isROM(address)) {
            throw new HardwareException(address,
                    new IllegalStateException(String.format("Cannot write to ROM at $%04X", address)));
        }
        program(address, value);
    }

    /** Writes a word anywhere in memory, ROM included, as loading a program does. */
    public void program(int address, Data value) {
        checkScope(address);
        memory[address] = ALU.deepCopy(new Data(), value);
    }

    private void checkScope(int address) {
        if (!isInScope(address)) {
            throw new HardwareException(address,
                    new IndexOutOfBoundsException(String.format("Address $%04X is outside memory", address)));
        }
    }

    public Data getA() {
        return a;
    }

    public Data getB() {
        return b;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x & 0xFFFF;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y & 0xFFFF;
    }

    public int getProgramCounter() {
        return programCounter;
    }

    public void setProgramCounter(int programCounter) {
        this.programCounter = programCounter & 0xFFFF;
    }

    public boolean isZero() {
        return a.toUnsignedInt() == 0;
    }

    public boolean isNegative() {
        return a.bits[0] == 1;
    }

    private int loadByte(int address) {
        Data value = load(address);
        return value == null ? getDefaultMemoryValue() : value.toUnsignedInt();
    }

    private int fetchByte() {
        int value = loadByte(programCounter);
        setProgramCounter(programCounter + 1);
        return value;
    }

    private int fetchWord() {
        int high = fetchByte();
        return (high << 8) | fetchByte();
    }

    /** Runs the instruction at the program counter. */
    public void step() {
        int start = programCounter;
        int opcode = fetchByte();
        Instruction instruction = Instruction.decode(opcode);
        if (instruction == null) {
            throw new HardwareException(start,
                    new IllegalStateException(String.format("Illegal instruction $%02X at $%04X", opcode, start)));
        }
        Mode mode = instruction.decodeMode(opcode);
        int address;
        switch (mode) {
            case IMMEDIATE:
                address = programCounter;
                setProgramCounter(programCounter + instruction.size(mode) - 1);
                break;
            case DIRECT:
                address = fetchWord();
                break;
            case INDEXED_X:
                address = (x + fetchByte()) & 0xFFFF;
                break;
            case INDEXED_Y:
                address = (y + fetchByte()) & 0xFFFF;
                break;
            default:
                address = (programCounter + 1 + (byte) fetchByte()) & 0xFFFF;
        }
        execute(instruction, address);
    }

    /** Carries out an instruction whose operand is at, or whose target is, address. */
    private void execute(Instruction instruction, int address) {
        Data operand = new Data();
        if (instruction.operand == Instruction.Operand.BYTE) {
            operand.setValue(loadByte(address));
        }
        int word = instruction.operand == Instruction.Operand.WORD
                ? (loadByte(address) << 8) | loadByte(address + 1) : 0;
        switch (instruction) {
            case LDAA: ALU.deepCopy(a, operand); break;
            case LDAB: ALU.deepCopy(b, operand); break;
            case ADDA: ALU.add(a, operand); break;
            case ADDB: ALU.add(b, operand); break;
            case SUBA: ALU.subtract(a, operand); break;
            case SUBB: ALU.subtract(b, operand); break;
            case ANDA: ALU.and(a, operand); break;
            case ANDB: ALU.and(b, operand); break;
            case ORAA: ALU.or(a, operand); break;
            case ORAB: ALU.or(b, operand); break;
            case STAA: store(address, a); break;
            case STAB: store(address, b); break;
            case LDX: setX(word); break;
            case LDY: setY(word); break;
            case STX: storeWord(address, x); break;
            case STY: storeWord(address, y); break;
            case JMP: case BRA: setProgramCounter(address); break;
            case BEQ: branchIf(isZero(), address); break;
            case BNE: branchIf(!isZero(), address); break;
            case BMI: branchIf(isNegative(), address); break;
            default: branchIf(!isNegative(), address);
        }
    }

    private void branchIf(boolean condition, int target) {
        if (condition) {
            setProgramCounter(target);
        }
    }

    private void storeWord(int address, int value) {
        Data high = new Data();
        high.setValue(value >> 8);
        Data low = new Data();
        low.setValue(value);
        store(address, high);
        store(address + 1, low);
    }
}
