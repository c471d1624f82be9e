/*
 * A snapshot of an editor's text waiting to be checked for hints.
 */
package gcpu.frontend;

import gcpu.project.CodeFile;

public class HighlightTask {
    private final AssemblerCodeEditor editor;
    private final String content;
    private final int versionNumber;
    private final CodeFile file;

    public HighlightTask(AssemblerCodeEditor editor, String content, int versionNumber, CodeFile file) {
        this.editor = editor;
        this.content = content;
        this.versionNumber = versionNumber;
        this.file = file;
    }

    /** Checks the text unless the editor has changed since the snapshot. */
    public void run() {
        if (versionNumber == editor.versionNumber) {
            file.getSolution().handleHints(content, editor, versionNumber);
        }
    }
}
