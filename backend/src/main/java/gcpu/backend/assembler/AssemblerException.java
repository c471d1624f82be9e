/*
 * An error in assembly source, a MIF file or an expression. It carries the source tokens at fault,
 * which the editor underlines; an empty list means the error has no particular place.
 */
package gcpu.backend.assembler;

import java.util.List;

public class AssemblerException extends Exception {

    public final List<Token> source;

    public AssemblerException(String message, List<Token> source) {
        super(message);
        this.source = source;
    }
}
