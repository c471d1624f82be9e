/*
 * A numeric expression kept in postfix order, so that labels defined later in the source are
 * looked up only when compute runs in the second pass. Numbers, register values and the location
 * counter are fixed when the expression is parsed.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class Expression {

    /** One postfix item: a value, a label to look up, or an operator token. */
    private static final class Item {
        final Token token;
        final int value;
        final Kind kind;

        Item(Token token, int value, Kind kind) {
            this.token = token;
            this.value = value;
            this.kind = kind;
        }
    }

    private enum Kind { VALUE, LABEL, BINARY, NEGATE }

    private final List<Item> items = new ArrayList<>();
    private final List<Token> source = new ArrayList<>();

    void addValue(Token token, int value) {
        items.add(new Item(token, value, Kind.VALUE));
    }

    void addLabel(Token token) {
        items.add(new Item(token, 0, Kind.LABEL));
    }

    void addOperator(Token token, boolean unary) {
        items.add(new Item(token, 0, unary ? Kind.NEGATE : Kind.BINARY));
    }

    void addSource(Token token) {
        source.add(token);
    }

    /** The tokens this expression was parsed from. */
    public List<Token> getSource() {
        return source;
    }

    public int compute(Assembler assembler) throws AssemblerException {
        Deque<Integer> stack = new ArrayDeque<>();
        for (Item item : items) {
            switch (item.kind) {
                case VALUE:
                    stack.push(item.value);
                    break;
                case LABEL:
                    Integer value = assembler == null ? null : assembler.getSymbol(item.token.content);
                    if (value == null) {
                        throw new AssemblerException("Unknown label '" + item.token.content + "'", List.of(item.token));
                    }
                    stack.push(value);
                    break;
                case NEGATE:
                    stack.push(-stack.pop());
                    break;
                default:
                    int right = stack.pop();
                    stack.push(apply(item.token, stack.pop(), right));
            }
        }
        if (stack.size() != 1) {
            throw new AssemblerException("Expected an expression", source);
        }
        return stack.pop();
    }

    private static int apply(Token operator, int left, int right) throws AssemblerException {
        switch (operator.content) {
            case "+": return left + right;
            case "-": return left - right;
            case "*": return left * right;
            case "&": return left & right;
            case "|": return left | right;
            default:
                if (right == 0) {
                    throw new AssemblerException("Division by zero", List.of(operator));
                }
                return left / right;
        }
    }
}
