/*
 * One line of assembly: an optional label, then an instruction or a directive with its operands.
 * A label is an identifier followed by ':' or one that starts in the first column. Operands are
 * '#expr' (immediate), 'expr,X' or 'expr,Y' (indexed) and 'expr' (direct, or the target of a
 * branch). The directives are ORG (set the location), EQU (give the label a value) and DB (bytes).
 * The constructor is the first pass; secondPassAssembly computes the operands and writes the words.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;
import gcpu.backend.hardware.Instruction;
import gcpu.backend.hardware.Instruction.Mode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Statement {

    /**
     * Names are compared after upper-casing with the root locale, so "org" and "Org" are
     * directives too.
     */
    private static final List<String> DIRECTIVES = List.of("ORG", "EQU", "DB");

    /**
     * Every token the statement consumes, in order; it marks errors and becomes the source of the
     * opcode word and of the address mapping.
     */
    private final List<Token> source = new ArrayList<>();
    private final List<Expression> operands = new ArrayList<>();
    /**
     * The address of the statement's first word, taken before an ORG on this line moves the
     * counter.
     */
    private final int location;
    /**
     * All operators on this line belong to the statement; the first operator on another line
     * starts the next statement.
     */
    private final int line;
    private Instruction instruction;
    private String directive;
    private Mode mode;

    /** True for the name of a directive, in any case. */
    public static boolean isDirective(String name) {
        return DIRECTIVES.contains(name.toUpperCase(Locale.ROOT));
    }

    /** Takes the operators of one line from the front of list. */
    public Statement(Assembler assembler, ParseList list, GCPU hardware) throws AssemblerException {
        // At least one operator must remain, which holds because assemble builds a Statement only
        // while the list has operators.
        line = list.peek().token.lineNo;
        location = assembler.getLocation();
        Token label = null;
        Token first = take(list);
        // An identifier is a label when ':' follows it on the line, or when it sits in column 0
        // and is neither a mnemonic nor a directive; at column 0 "LOOP LDA #1" labels LOOP, while
        // "LDA #1" is an instruction.
        if (first.type == Token.Type.IDENTIFIER && (onLine(list) && list.peek().token.isSymbol(":")
                || first.colNo == 0 && Instruction.forMnemonic(first.content) == null && !isDirective(first.content))) {
            label = first;
            if (onLine(list) && list.peek().token.isSymbol(":")) {
                take(list);
            }
            // A label alone on its line leaves first null; the statement then has size 0 and the
            // label takes the current location.
            first = onLine(list) ? take(list) : null;
        }
        if (first != null) {
            parseOperation(assembler, list, first, label);
        }
        // Anything left on the line after the operands, such as a third operand or a stray ')', is
        // an error.
        if (onLine(list)) {
            Token extra = list.peek().token;
            throw new AssemblerException("Unexpected '" + extra + "'", List.of(extra));
        }
        // This runs after parseOperation, so a label on an ORG line gets the new location: "START
        // ORG $100" defines START as $100. An EQU label was already defined with its value, and
        // defining it again would raise the duplicate-label error.
        if (label != null && !"EQU".equals(directive)) {
            assembler.defineSymbol(label, assembler.getLocation());
        }
        // Only instructions are mapped, so breakpoints and MIF comments never point at DB data or
        // at directives.
        if (instruction != null) {
            assembler.addMapping(location, source);
        }
        // The counter moves past this statement's words; ORG has size 0, so the counter stays
        // where ORG set it.
        assembler.setLocation(assembler.getLocation() + getSize());
    }

    private void parseOperation(Assembler assembler, ParseList list, Token op, Token label) throws AssemblerException {
        instruction = op.type == Token.Type.IDENTIFIER ? Instruction.forMnemonic(op.content) : null;
        // A number or a symbol in operator position, or an identifier that is neither a mnemonic
        // nor a directive, is an unknown instruction.
        if (instruction == null && (op.type != Token.Type.IDENTIFIER || !isDirective(op.content))) {
            throw new AssemblerException("Unknown instruction '" + op + "'", List.of(op));
        }
        // Every instruction and every directive needs an operand on its own line.
        if (!onLine(list)) {
            throw new AssemblerException("Missing operand for " + op, source);
        }
        if (instruction == null) {
            directive = op.content.toUpperCase(Locale.ROOT);
            parseDirective(assembler, list, op, label);
            return;
        }
        boolean immediate = list.peek().token.isSymbol("#");
        if (immediate) {
            take(list);
        }
        operands.add(parseExpression(list));
        // Without '#', a branch instruction's operand is its target address and is assembled as
        // RELATIVE; any other instruction gets DIRECT.
        mode = immediate ? Mode.IMMEDIATE : instruction.operand == Instruction.Operand.BRANCH ? Mode.RELATIVE : Mode.DIRECT;
        // An index suffix replaces the mode chosen above, for a branch as well, and allows then
        // decides whether the instruction accepts it.
        if (!immediate && onLine(list) && list.peek().token.isSymbol(",")) {
            take(list);
            Token register = onLine(list) ? take(list) : null;
            String name = register == null ? "" : register.content.toUpperCase(Locale.ROOT);
            // A register must follow the comma; "LDA $10," with nothing after it gives the empty
            // name and fails here.
            if (!name.equals("X") && !name.equals("Y")) {
                throw new AssemblerException("Expected X or Y after ','", source);
            }
            mode = name.equals("X") ? Mode.INDEXED_X : Mode.INDEXED_Y;
        }
        if (!instruction.allows(mode)) {
            throw new AssemblerException(instruction + " does not take this kind of operand", source);
        }
    }

    private void parseDirective(Assembler assembler, ParseList list, Token op, Token label) throws AssemblerException {
        // Each comma-separated DB expression becomes one word and is computed only in the second
        // pass, so it can use labels defined later.
        if (directive.equals("DB")) {
            operands.add(parseExpression(list));
            while (onLine(list) && list.peek().token.isSymbol(",")) {
                take(list);
                operands.add(parseExpression(list));
            }
            return;
        }
        // ORG and EQU values are computed now, in the first pass, so they can use only labels from
        // earlier lines; a label defined later gives "Unknown label".
        int value = parseExpression(list).compute(assembler);
        if (directive.equals("ORG")) {
            // The range matches the 16-bit addresses that are checked for DIRECT operands.
            if (value < 0 || value > 0xFFFF) {
                throw new AssemblerException("Address " + value + " is out of range", source);
            }
            assembler.setLocation(value);
        } else if (label == null) {
            throw new AssemblerException("EQU needs a label", List.of(op));
        } else {
            assembler.defineSymbol(label, value);
        }
    }

    private Expression parseExpression(ParseList list) throws AssemblerException {
        if (!onLine(list)) {
            throw new AssemblerException("Missing operand", source);
        }
        Expression value = new Expression();
        // No assembler or hardware is given, so every identifier, register names included, stays a
        // label for the second pass, and '*' takes this statement's location.
        RecursiveParser.parseNumericExpression(null, list, value, null, location);
        // The expression's tokens join the statement's source, so an error on the whole statement
        // marks them as well.
        source.addAll(value.getSource());
        return value;
    }

    private boolean onLine(ParseList list) {
        return list.hasOperators() && list.peek().token.lineNo == line;
    }

    /**
     * Callers check onLine first; take assumes that an operator is present.
     */
    private Token take(ParseList list) {
        Token token = list.next().token;
        source.add(token);
        return token;
    }

    /** The number of words that this statement occupies. */
    public int getSize() {
        // instruction.size(mode) decides an instruction's word count; DB takes one word per
        // expression, while ORG, EQU and a bare label take none.
        if (instruction != null) {
            return instruction.size(mode);
        }
        return "DB".equals(directive) ? operands.size() : 0;
    }

    public boolean isOrg() {
        return "ORG".equals(directive);
    }

    public List<Token> getSource() {
        return source;
    }

    /**
     * This needs the whole first pass to have run so that every label is defined; each statement
     * writes only from its own location onward.
     */
    public void secondPassAssembly(Assembler assembler, GCPU hardware) throws AssemblerException {
        List<Data> words = new ArrayList<>();
        if ("DB".equals(directive)) {
            for (Expression operand : operands) {
                words.add(new Data(operand.compute(assembler), operand.getSource()));
            }
        } else if (instruction != null) {
            Expression operand = operands.get(0);
            int value = operand.compute(assembler);
            // The opcode depends on the mode, so one mnemonic gives different opcodes for
            // immediate, direct, relative and indexed operands.
            words.add(new Data(instruction.opcode(mode), source));
            switch (mode) {
                case IMMEDIATE:
                    // Only an instruction whose operand is a WORD takes a two-word immediate; any
                    // other takes the value as a single word.
                    if (instruction.operand == Instruction.Operand.WORD) {
                        addWord(words, value, operand);
                    } else {
                        words.add(new Data(value, operand.getSource()));
                    }
                    break;
                case DIRECT:
                    if (value < 0 || value > 0xFFFF) {
                        throw new AssemblerException("Address " + value + " is out of range", operand.getSource());
                    }
                    addWord(words, value, operand);
                    break;
                case RELATIVE:
                    // The offset counts from the address after the branch: at location $10 with
                    // size 2 and target $05, the offset is 5 - 18 = -13, which fits in -128 to
                    // 127.
                    int offset = value - (location + getSize());
                    if (offset < -128 || offset > 127) {
                        throw new AssemblerException("Branch target is out of range", operand.getSource());
                    }
                    words.add(new Data(offset, operand.getSource()));
                    break;
                default:
                    // The indexed modes carry one unsigned offset word, so 256 or any negative
                    // value is rejected.
                    if (value < 0 || value > 255) {
                        throw new AssemblerException("Index offset must be 0 to 255", operand.getSource());
                    }
                    words.add(new Data(value, operand.getSource()));
            }
        }
        for (int i = 0; i < words.size(); i++) {
            try {
                // Words go to consecutive addresses from location; a HardwareException becomes an
                // assembler error that marks the whole statement.
                hardware.program(location + i, words.get(i));
            } catch (HardwareException e) {
                throw new AssemblerException(e.getMessage(), source);
            }
        }
    }

    /** Adds a 16-bit value high word first, as the GCPU reads it. */
    private static void addWord(List<Data> words, int value, Expression operand) throws AssemblerException {
        Data[] split = Data.wordFactory(value, operand.getSource());
        words.add(split[1]);
        words.add(split[0]);
    }
}
