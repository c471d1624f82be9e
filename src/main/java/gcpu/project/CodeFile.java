/*
 * A source file of a solution, stored at projectDir/solutionName/subfolder/name. While it is open
 * the text lives in its editor, and getText reads from there; save writes the editor to disk. The
 * breakpoint lines are kept here so that they are saved with the project and come back when the
 * file is opened again. The version number counts the edits since the program started.
 */
package gcpu.project;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.frontend.AssemblerCodeEditor;
import gcpu.frontend.Dialogs;
import gcpu.frontend.GuiFacade;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.application.Platform;

public class CodeFile implements Serializable {
	private final String name;
	private final Solution solution;
	private final String subfolder;
	private VisualBreakpoint breakpoints;
	private transient AssemblerCodeEditor editor;
	private transient GuiFacade facade;
	private transient int versionNumber;
	private transient boolean disabled;

	/** Creates the file on disk, empty, if it does not exist yet. */
	public CodeFile(String name, Solution solution, String subfolder) {
		this.name = name;
		this.solution = solution;
		this.subfolder = subfolder;
		File file = getPath();
		breakpoints = new VisualBreakpoint(new ArrayList<>(), file.getPath());
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			saveText("");
		}
	}

	public File getPath() {
		return Paths.get(solution.projectDir.getPath(), solution.solutionName, subfolder, name).toFile();
	}

	public String getName() {
		return name;
	}

	public Solution getSolution() {
		return solution;
	}

	/** Creates the editor of the file, filled from disk with the saved breakpoints. */
	public AssemblerCodeEditor openEditor(GuiFacade facade) {
		this.facade = facade;
		String text = getText();
		editor = solution.buildCodeEditor(facade, this);
		editor.replaceText(text);
		for (int line : breakpoints.lines) {
			if (line < editor.getParagraphs().size()) {
				HashSet<String> style = new HashSet<>(editor.getParagraph(line).getParagraphStyle());
				style.add("bkpt");
				editor.setParagraphStyle(line, style);
			}
		}
		editor.getUndoManager().forgetHistory();
		editor.textProperty().addListener((observable, oldText, newText) -> versionNumber++);
		versionNumber++;
		if (disabled) {
			editor.setDisabled();
		}
		return editor;
	}

	/** Saves the file and lets go of its editor. */
	public void closeEditor() {
		save();
		editor = null;
	}

	public boolean containsEditor(AssemblerCodeEditor toCheck) {
		return editor != null && editor == toCheck;
	}

	/** The text of the open editor, or else of the file on disk. */
	public String getText() {
		if (editor != null) {
			return editor.getText();
		}
		try {
			return new String(Files.readAllBytes(getPath().toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** Writes the open editor's text to disk. */
	public void save() {
		if (editor != null) {
			saveText(editor.getText());
		}
	}

	public void saveText(String text) {
		try {
			Files.write(getPath().toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Dialogs.handleException(e);
		}
	}

	/** Shows new contents in the open editor, such as a MIF file that a build rewrote. */
	public void overWriteEditorContents(String text) {
		if (editor != null && !editor.getText().equals(text)) {
			editor.replaceText(text);
		}
	}

	public boolean isBuildable() {
		return getPath().isFile();
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public List<Integer> getBreakpoints() {
		return breakpoints.lines;
	}

	public void setVisualBreakpoints(List<Integer> lines) {
		breakpoints = new VisualBreakpoint(new ArrayList<>(lines), getPath().getPath());
	}

	/** Shows the file and marks the source of the instruction where execution stopped. */
	public void setHitBreakpoint(List<Token> source) {
		if (editor != null && !source.isEmpty()) {
			facade.flipToFile(this);
			AssemblerCodeEditor shown = editor;
			int line = source.get(0).lineNo;
			shown.showParagraphInViewport(line);
			Platform.runLater(() -> shown.doHighlighting(line));
		}
	}

	public void clearBreakpoint(int line) {
		if (editor != null && line < editor.getParagraphs().size()) {
			editor.clearBkpt(line);
			editor.doHighlighting(line);
		}
	}

	public void showError(AssemblerException e) {
		if (editor != null) {
			editor.setError(e);
			editor.addErrorUnderline(e.source);
		}
	}

	/** Makes the file read-only while a simulation runs. */
	public void setDisabled() {
		disabled = true;
		if (editor != null) {
			editor.setDisabled();
		}
	}

	public void setEnabled() {
		disabled = false;
		if (editor != null) {
			editor.setEnabled();
		}
	}

	public void scheduleHints() {
		if (editor != null) {
			editor.scheduleHints();
		}
	}
}
