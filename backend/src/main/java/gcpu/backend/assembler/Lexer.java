/*
 * Splits assembly text into tokens. A line that starts with '*' and everything after ';' are
 * comments, as the editor styles them. Numbers are decimal, $hex or %binary; identifiers are
 * labels, mnemonics, directives and register names; every other accepted character is a symbol.
 */
package gcpu.backend.assembler;

import java.util.List;

/**
 * Classes hold no state and the constructor is private, so the lexer is used only through its
 * static methods.
 */
public class Lexer {

    /**
     * These characters become one-character SYMBOL tokens. '*' means both multiplication and the
     * location counter, and the parser decides later whether a '-' is unary or binary.
     */
    private static final String SYMBOLS = "#,+-*/()&|:";

    private Lexer() {
    }

    public static TokenList lexAssembly(String text) throws AssemblerException {
        TokenList tokens = new TokenList();
        // The -1 limit keeps trailing empty lines, so a token's lineNo stays the zero-based index
        // of its line in the editor text; a '\r' left before a newline is skipped as whitespace.
        String[] lines = text.split("\n", -1);
        for (int lineNo = 0; lineNo < lines.length; lineNo++) {
            String line = lines[lineNo];
            // Only a '*' in the very first column starts a comment line; anywhere else '*' is
            // lexed as a symbol.
            if (line.startsWith("*")) {
                continue;
            }
            int col = 0;
            while (col < line.length()) {
                char c = line.charAt(col);
                if (c == ';') {
                    break;
                }
                if (Character.isWhitespace(c)) {
                    col++;
                    continue;
                }
                int end = col + 1;
                Token.Type type;
                // A word starts with a letter, '_' or '.', and may then also hold digits, so "R2"
                // or ".loop" is a single identifier.
                if (Character.isLetter(c) || c == '_' || c == '.') {
                    while (end < line.length() && isWordPart(line.charAt(end))) {
                        end++;
                    }
                    type = Token.Type.IDENTIFIER;
                } else if (Character.isDigit(c) || c == '$' || c == '%') {
                    // Any letters or digits after the first character are taken too, so "12AB"
                    // becomes one number token that parseNumber then rejects as malformed.
                    while (end < line.length() && Character.isLetterOrDigit(line.charAt(end))) {
                        end++;
                    }
                    type = Token.Type.NUMBER;
                } else if (SYMBOLS.indexOf(c) >= 0) {
                    type = Token.Type.SYMBOL;
                } else {
                    throw new AssemblerException("Unexpected character '" + c + "'",
                            List.of(new Token(lineNo, col, String.valueOf(c), Token.Type.SYMBOL)));
                }
                Token token = new Token(lineNo, col, line.substring(col, end), type);
                if (type == Token.Type.NUMBER) {
                    // The returned value is not kept; the call only makes a malformed number fail
                    // here, marking its own token, and the parser reads the value again later.
                    parseNumber(token);
                }
                tokens.add(token);
                col = end;
            }
        }
        return tokens;
    }

    /**
     * The value of a number token: decimal, $ for hexadecimal, % for binary.
     */
    public static int parseNumber(Token token) throws AssemblerException {
        String text = token.content;
        int radix = 10;
        if (text.startsWith("$")) {
            radix = 16;
            text = text.substring(1);
        } else if (text.startsWith("%")) {
            radix = 2;
            text = text.substring(1);
        }
        try {
            // With the radix chosen above, "$1F" gives 31, "%101" gives 5 and "42" gives 42; a
            // bare "$" leaves an empty string, which fails and is reported as malformed, as is a
            // digit outside the radix such as "%12".
            return Integer.parseInt(text, radix);
        } catch (NumberFormatException e) {
            throw new AssemblerException("Malformed number '" + token.content + "'", List.of(token));
        }
    }

    private static boolean isWordPart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }
}
