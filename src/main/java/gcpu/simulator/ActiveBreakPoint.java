/*
 * The source of the instruction where execution stopped: the file and its tokens.
 */
package gcpu.simulator;

import gcpu.backend.assembler.Token;
import gcpu.project.CodeFile;

import java.util.List;
import java.util.TreeSet;

public class ActiveBreakPoint {
    public final CodeFile file;
    public final List<Token> token;

    public ActiveBreakPoint(CodeFile file, List<Token> token) {
        this.file = file;
        this.token = token;
    }

    /** The lines that the tokens lie on. */
    public TreeSet<Integer> getLines() {
        TreeSet<Integer> lines = new TreeSet<>();
        for (Token t : token) {
            lines.add(t.lineNo);
        }
        return lines;
    }
}
