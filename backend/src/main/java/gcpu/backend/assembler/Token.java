/*
 * One lexical unit of assembly source, with its zero-based line and column. Tokens order by line
 * and then column, which the editor uses to find the first and last token of an error.
 */
package gcpu.backend.assembler;

public class Token implements Comparable<Token> {

    /** The kinds of token that the lexer produces. */
    public enum Type { IDENTIFIER, NUMBER, SYMBOL }

    public final int lineNo;
    public final int colNo;
    public final String content;
    public final Type type;

    public Token(int lineNo, int colNo, String content, Type type) {
        this.lineNo = lineNo;
        this.colNo = colNo;
        this.content = content;
        this.type = type;
    }

    /** True for a symbol token holding exactly the given text. */
    public boolean isSymbol(String symbol) {
        return type == Type.SYMBOL && content.equals(symbol);
    }

    @Override
    public int compareTo(Token other) {
        if (lineNo != other.lineNo) {
            return Integer.compare(lineNo, other.lineNo);
        }
        return Integer.compare(colNo, other.colNo);
    }

    @Override
    public String toString() {
        return content;
    }
}
