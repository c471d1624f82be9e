/*
 * Turns tokens into a ParseList, descending into a nested list for each parenthesised group, and
 * parses numeric expressions from a ParseList by recursive descent. Precedence, lowest first:
 * + - |, then * / &, then unary minus. In a value's place '*' is the location counter, and where
 * hardware is given the names A, B, X, Y and PC stand for its registers. An expression stays on the
 * line where it starts, and a parenthesised group on the line of its '('.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Lexer;
import gcpu.backend.assembler.Token;
import gcpu.backend.assembler.TokenList;
import gcpu.backend.hardware.GCPU;

import java.util.List;
import java.util.Locale;

public class RecursiveParser {

    private RecursiveParser() {
    }

    /**
     * The outermost list has a null token, so it is not bound to any line and collects every token
     * of the text.
     */
    public static ParseList parse(TokenList tokens) throws AssemblerException {
        ParseList list = new ParseList(null);
        parseGroup(list, tokens);
        return list;
    }

    private static void parseGroup(ParseList group, TokenList tokens) throws AssemblerException {
        while (tokens.hasToken()) {
            Token token = tokens.peek();
            // A nested group ends at the end of the line of its '('; the break leads to the
            // "Missing ')'" error below.
            if (group.token != null && token.lineNo != group.token.lineNo) {
                break;
            }
            tokens.next();
            // A ')' closes only a nested group; at the outermost level it is kept as an ordinary
            // operator.
            if (group.token != null && token.isSymbol(")")) {
                return;
            }
            ParseList operator = new ParseList(token);
            // An opening '(' recurses, so the group consumes its own tokens from the same list up
            // to its ')'; "(1+(2))" builds a group holding 1, + and a further group holding 2.
            if (token.isSymbol("(")) {
                parseGroup(operator, tokens);
            }
            group.add(operator);
        }
        if (group.token != null) {
            throw new AssemblerException("Missing ')'", List.of(group.token));
        }
    }

    public static void parseNumericExpression(Assembler assembler, ParseList list, Expression value, GCPU hardware,
                                              int pc) throws AssemblerException {
        if (!list.hasOperators()) {
            throw new AssemblerException("Expected an expression", List.of());
        }
        // The first operator fixes the expression's line; every later step stops at an operator
        // that is on another line.
        parseSum(list, value, hardware, pc, list.peek().token.lineNo);
    }

    /** The next operator if it is one of the given symbols on the expression's line, else null. */
    private static Token nextSymbol(ParseList list, int line, String symbols) {
        ParseList next = list.peek();
        // A group's token is a '(' of type SYMBOL, so the isGroup test keeps a group from ever
        // being taken as an operator.
        if (next == null || next.token.lineNo != line || next.token.type != Token.Type.SYMBOL
                || next.isGroup() || !symbols.contains(next.token.content)) {
            return null;
        }
        list.next();
        return next.token;
    }

    private static void parseSum(ParseList list, Expression value, GCPU hardware, int pc, int line)
            throws AssemblerException {
        parseProduct(list, value, hardware, pc, line);
        // Each operator is appended after its right operand, which gives left-associative postfix:
        // "1-2-3" becomes 1 2 - 3 - and computes to -4.
        for (Token op = nextSymbol(list, line, "+-|"); op != null; op = nextSymbol(list, line, "+-|")) {
            value.addSource(op);
            parseProduct(list, value, hardware, pc, line);
            value.addOperator(op, false);
        }
    }

    private static void parseProduct(ParseList list, Expression value, GCPU hardware, int pc, int line)
            throws AssemblerException {
        parseUnary(list, value, hardware, pc, line);
        // This level binds tighter than parseSum: "2+3*4" becomes 2 3 4 * + and computes to 14.
        for (Token op = nextSymbol(list, line, "*/&"); op != null; op = nextSymbol(list, line, "*/&")) {
            value.addSource(op);
            parseUnary(list, value, hardware, pc, line);
            value.addOperator(op, false);
        }
    }

    private static void parseUnary(ParseList list, Expression value, GCPU hardware, int pc, int line)
            throws AssemblerException {
        // A leading '-' is unary and recursion allows repeats, so "--5" becomes 5 NEG NEG, which
        // is 5; "2*-3" also works because parseUnary is reached after the '*'.
        Token minus = nextSymbol(list, line, "-");
        if (minus != null) {
            value.addSource(minus);
            parseUnary(list, value, hardware, pc, line);
            value.addOperator(minus, true);
            return;
        }
        ParseList next = list.peek();
        // A missing value, or one that is on the next line, is an error that marks the tokens of
        // the expression so far.
        if (next == null || next.token.lineNo != line) {
            throw new AssemblerException("Expected a value", value.getSource());
        }
        list.next();
        Token token = next.token;
        value.addSource(token);
        if (next.isGroup()) {
            // A group is parsed as a whole sum from its own list but on the expression's line:
            // "(1+2)*3" gives 1 2 + 3 * = 9, and operators left over, as in "(1 2)", are rejected.
            parseSum(next, value, hardware, pc, line);
            if (next.hasOperators()) {
                throw new AssemblerException("Unexpected '" + next.peek().token + "'", List.of(next.peek().token));
            }
        } else if (token.type == Token.Type.NUMBER) {
            value.addValue(token, Lexer.parseNumber(token));
        } else if (token.isSymbol("*")) {
            value.addValue(token, pc);
        } else if (token.type == Token.Type.IDENTIFIER) {
            // Without hardware every identifier becomes a label, even A or PC; with hardware the
            // register's current value is fixed into the expression when it is parsed.
            Integer register = hardware == null ? null : registerValue(hardware, token.content);
            if (register != null) {
                value.addValue(token, register);
            } else {
                value.addLabel(token);
            }
        } else {
            throw new AssemblerException("Expected a value, not '" + token + "'", List.of(token));
        }
    }

    private static Integer registerValue(GCPU hardware, String name) {
        // Register names match in any case; A and B are read unsigned, while X, Y and PC are taken
        // as the hardware returns them.
        switch (name.toUpperCase(Locale.ROOT)) {
            case "A": return hardware.getA().toUnsignedInt();
            case "B": return hardware.getB().toUnsignedInt();
            case "X": return hardware.getX();
            case "Y": return hardware.getY();
            case "PC": return hardware.getProgramCounter();
            default: return null;
        }
    }
}
