/*
 * One word of an editor line, as the highlighting splits it: instructions, directives, numbers and
 * other identifiers each get their style class on top of the line's base styles.
 */
package gcpu.frontend;

import gcpu.backend.grammar.Statement;
import gcpu.backend.hardware.Instruction;

import java.util.Collection;

import javafx.application.Platform;

public class FormatToken {
    public final int start;
    public final StringBuilder content = new StringBuilder();

    public FormatToken(int start) {
        this.start = start;
    }

    public boolean isInstruction() {
        return Instruction.forMnemonic(content.toString()) != null;
    }

    public boolean isDirective() {
        return Statement.isDirective(content.toString());
    }

    /** A name that is neither an instruction nor a directive, such as a label. */
    public boolean isIdentifier() {
        char first = content.charAt(0);
        return (Character.isLetter(first) || first == '_' || first == '.') && !isInstruction() && !isDirective();
    }

    public boolean isNumber() {
        char first = content.charAt(0);
        return Character.isDigit(first) || first == '$' || first == '%';
    }

    /** Styles the token in the editor's paragraph, after the base styles have been set. */
    public void format(AssemblerCodeEditor editor, int paragraph, Collection base) {
        String style = isInstruction() ? "keyword" : isDirective() ? "directive" : isNumber() ? "number"
                : isIdentifier() ? "identifier" : null;
        if (style != null) {
            int end = start + content.length();
            Platform.runLater(() -> {
                if (paragraph < editor.getParagraphs().size() && end <= editor.getParagraph(paragraph).length()) {
                    editor.setStyle(paragraph, start, end, AssemblerCodeEditor.staticAdd(base, style));
                }
            });
        }
    }
}
