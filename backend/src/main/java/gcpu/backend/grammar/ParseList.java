/*
 * The parsed form of a token list: a sequence of operators, each either a single token or a
 * parenthesised group that is a ParseList of its own, opened by its '(' token. The assembler and
 * the expression parser take operators from the front.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Token;

import java.util.ArrayDeque;
import java.util.Deque;

public class ParseList {
    /** The token of a single operator, or the '(' of a group; null for the whole list. */
    public final Token token;
    private final Deque<ParseList> operators = new ArrayDeque<>();

    ParseList(Token token) {
        this.token = token;
    }

    public boolean hasOperators() {
        return !operators.isEmpty();
    }

    public boolean isGroup() {
        return token != null && token.isSymbol("(");
    }

    public ParseList peek() {
        return operators.peekFirst();
    }

    public ParseList next() {
        return operators.pollFirst();
    }

    void add(ParseList operator) {
        operators.addLast(operator);
    }
}
