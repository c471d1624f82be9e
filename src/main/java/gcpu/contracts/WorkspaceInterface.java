/*
 * Gives simulator-side code a view of the editor workspace: mapping editors and code files to each
 * other, finding the active editor, and switching the display to a file.
 */
package gcpu.contracts;

import gcpu.frontend.AssemblerCodeEditor;
import gcpu.frontend.TabGroup;
import gcpu.project.CodeFile;

/**
 * Interface to prevent circular dependencies between the simulator and front end
 * classes. This is just a shell.
 *
 */
public interface WorkspaceInterface {
	public CodeFile getCodeFileFromEditor(AssemblerCodeEditor editor);
	public TabGroup containsCodeFile(CodeFile file);
	public boolean hasActiveEditor();
	public CodeFile getActiveCodeFile();
	public AssemblerCodeEditor getActiveEditor();
	public void flipToFile(CodeFile file);
}
