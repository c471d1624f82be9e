/*
 * The tokens of one source text in order; the parser takes them from the front.
 */
package gcpu.backend.assembler;

import java.util.ArrayDeque;
import java.util.Deque;

public class TokenList {
    private final Deque<Token> tokens = new ArrayDeque<>();

    void add(Token token) {
        tokens.addLast(token);
    }

    public boolean hasToken() {
        return !tokens.isEmpty();
    }

    public Token peek() {
        return tokens.peekFirst();
    }

    public Token next() {
        return tokens.pollFirst();
    }
}
