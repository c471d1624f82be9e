/*
 * Rich-text editor for assembly source that restyles each line as it changes, marks error tokens
 * and keeps per-line breakpoint markers. Every text change bumps versionNumber, clears the current
 * error and asks the facade to schedule hints for this editor and its file. doHighlighting(int)
 * splits a line into FormatToken runs at whitespace and '#', and lets each token style itself. It
 * styles everything after ';' (or a whole line starting with '*') as a comment and overlays active
 * breakpoint ranges supplied by the facade. addErrorUnderline records the error lines in
 * lastLines, which clearError and the hover popup read back, and most style changes are posted
 * with Platform.runLater so they land after the current event.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.contracts.CodeEditorInterface;
import gcpu.project.CodeFile;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.geometry.Point2D;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.stage.Popup;

import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.event.MouseOverTextEvent;

/**
 * Shared state for the listeners wired in the constructor: currentError and lastLines drive the
 * hover popup and error restyling, while the facade hears about edits, focus, selection and
 * undo/redo changes.
 */
public class AssemblerCodeEditor extends CodeArea implements CodeEditorInterface {

	// the error for this code, assuming one exists
	protected AssemblerException currentError;
	// the lines with the last error
	private transient List<Integer> lastLines;

	// version number -- for scheduled lexing tasks
	public volatile int versionNumber;

	// the popup for error messages
	protected Popup popup;

	// the interface to the parent
	protected GuiFacade facade;

	// the file this editor is associated with
	protected CodeFile file;

	/**
	 * Hides the popup on the UI thread, then re-runs plain highlighting on each line that carried
	 * the last error so the "error" style is replaced; lastLines is emptied afterward so those
	 * lines are not restyled again on the next clear.
	 */
	@Override
	public void clearError() {
		Platform.runLater(() -> popup.hide());
		currentError = null;
		for (int i : lastLines)
			doHighlighting(i);

		lastLines.clear();
	}

	/**
	 * Works on a copy of the paragraph style and writes it back with setParagraphStyle; only
	 * "activeBkpt" is dropped, and other entries such as "bkpt" are kept.
	 */
	public void clearBkpt(int line) {
		ArrayList<String> newS = new ArrayList<>(getParagraph(line).getParagraphStyle());
		newS.remove("activeBkpt");
		setParagraphStyle(line, newS);
	}

	/**
	 * returns the errors in this code area
	 * 
	 * @return null if there are no errors, the errors otherwise
	 */
	public AssemblerException getErrors() {
		return currentError;
	}

	/**
	 * Only stores the error; underlining is done separately by addErrorUnderline, and the hover
	 * popup reads this field.
	 */
	@Override
	public void setError(AssemblerException toSet) {
		currentError = toSet;
	}

	/**
	 * True only when the facade returns a breakpoint set for this file that contains idx; a null
	 * set counts as no breakpoints.
	 */
	public boolean isActiveBreakPoint(int idx) {
		TreeSet<Integer> toParse = facade.getActiveBreakPoints(file);

		if (toParse != null && toParse.contains(idx))
			return true;
		else
			return false;
	}

	/**
	 * Runs on every text change: the old error is dropped first, then the current versionNumber is
	 * handed to the facade with this editor and its file.
	 */
	public void scheduleHints() {
		clearError();
		facade.scheduleHints(this, versionNumber, file);
	}

	// check to see if a char delimits formatting tokens
	public static boolean isDelimiter(char c) {
		return Character.isWhitespace(c) || c == '#';
	}

	/**
	 * get the line numbers for the breakpoints
	 * 
	 * @return the current breakpoints
	 */
	public List<Integer> getBreakpoints() {

		// Collects zero-based paragraph indexes whose paragraph style holds "bkpt", in ascending
		// order.
		List<Integer> toReturn = new ArrayList<>();

		for (int i = 0; i < getParagraphs().size(); i++) {
			if (getParagraphs().get(i).getParagraphStyle().contains("bkpt"))
				toReturn.add(i);
		}

		return toReturn;
	}

	/**
	 * registers a breakpoint in the code editor
	 */
	public void registerBreakpoint() {
		// Invoked by the line-number gutter after it toggles a line's "bkpt" style.
		facade.onBreakpointChange(this);
	}

	// note: you must call this from the ui thread
	@Override
	public void setFontSize() {
		// The size is read from the facade on each call, so calling again after the facade's size
		// changes re-applies it.
		setStyle("-fx-font-size: " + facade.getCodeFontSize() + "pt;");
	}

	/**
	 * 
	 * @returns if spacing is enforced in the code
	 */
	public boolean enforceSpacing() {
		// Always true here, so both the tab insertion on Enter and the token spacing on key press
		// run.
		return true;
	}

	/**
	 * The facade and file are stored before setFontSize and the line-number factory are set up,
	 * since both read the facade.
	 */
	public AssemblerCodeEditor(GuiFacade toUpdate, CodeFile file) {
		super();

		// save facade
		this.facade = toUpdate;

		this.file = file;

		// setup for error interaction
		lastLines = new ArrayList<>();

		// always ensure font size set correctly
		setFontSize();

		// whitespace testing
		// it's at front
		Pattern.compile("^\\s+");

		// setup line numbering
		setParagraphGraphicFactory(BreakPointLineNumberFactory.get(this));

		// Hover events fire once the pointer rests 500 ms over text.
		setMouseOverTextDelay(Duration.ofMillis(500));
		popup = new Popup();

		// One label is reused for every popup; its text is replaced with the current error message
		// each time it is shown.
		Label popupMsg = new Label();
		popupMsg.setStyle("-fx-background-color: black;" + "-fx-text-fill: white;" + "-fx-padding: 5;");

		popup.getContent().add(popupMsg);

		// schedule hints as we type
		textProperty().addListener((observable, old, newVal) -> {

			// The counter rises before hints are scheduled, so the scheduled request carries the
			// new value.
			versionNumber++;
			facade.enableSave();
			facade.enableBuildIfTopLevelSet();
			scheduleHints();

		});

		// With an error set, the popup shows when the hovered character lies on a recorded error
		// line; with no recorded lines it falls back to each source token's span, whose end bound
		// is inclusive, so the character just after a token also counts.
		addEventHandler(MouseOverTextEvent.MOUSE_OVER_TEXT_BEGIN, e -> {
			int hitIndex = e.getCharacterIndex();

			if (currentError != null) {
				if (lastLines.size() > 0) {
					for (int line : lastLines) {
						int absIndex0 = getAbsolutePosition(line, 0);
						// The line range is inclusive of its last character: a line of length 8
						// starting at absolute offset 40 matches hits 40 to 47.
						int absIndex1 = getAbsolutePosition(line, getParagraph(line).length() - 1);

						if (hitIndex >= absIndex0 && hitIndex <= absIndex1) {
							Point2D pos = e.getScreenPosition();
							popupMsg.setText(currentError.getMessage());
							// Shown 10 pixels below the pointer; the return stops the search after
							// the first matching line.
							popup.show(this, pos.getX(), pos.getY() + 10);
							return;
						}
					}
				}

				else {
					for (Token t : currentError.source) {
						int absIndex = getAbsolutePosition(t.lineNo, t.colNo);

						if (hitIndex >= absIndex && hitIndex <= (absIndex + t.content.length())) {
							Point2D pos = e.getScreenPosition();
							popupMsg.setText(currentError.getMessage());
							popup.show(this, pos.getX(), pos.getY() + 10);
						}
					}
				}
			}
		});

		addEventHandler(MouseOverTextEvent.MOUSE_OVER_TEXT_END, e -> {
			popup.hide();
		});

		// track the focused editor
		focusedProperty().addListener((observable, oldVal, newVal) -> {
			// Gaining focus makes this the facade's focused editor; losing focus changes nothing.
			if (newVal)
				facade.setFocusedEditor(this);
		});

		// Selection changes are ignored while the editor is read-only; otherwise an empty
		// selection turns cut/copy off and any other turns it on.
		selectedTextProperty().addListener((observable, old, newStr) -> {
			if (!isEditable())
				return;

			facade.setFocusedEditor(this);

			if (newStr.length() > 0)
				facade.enableCutCopy();
			else
				facade.disableCutCopy();
		});

		// Redo and undo availability changes also mark this editor as focused, then mirror the new
		// state to the facade.
		redoAvailableProperty().addListener((observable, oldV, newV) -> {
			// ensure focus even if window in background
			facade.setFocusedEditor(this);

			if (newV)
				facade.enableRedo();

			else
				facade.disableRedo();
		});

		undoAvailableProperty().addListener((observable, oldV, newV) -> {
			// ensure focus even if window in background
			facade.setFocusedEditor(this);

			if (newV)
				facade.enableUndo();

			else
				facade.disableUndo();
		});

		// setting up newly added tokens
		// because of the 1 frame lag between generating a new token and
		// processing it
		// we need to make sure that we process the updated tokens
		getUndoManager().performingActionProperty().addListener((ov, a, performing) -> {
			// Fires both when an undo/redo action starts and when it ends, and each time every
			// line is restyled later on the UI thread.
			Platform.runLater(() -> doHighlighting());
		});

		// since I can semantically alter code
		// need to check if spacing needs to be altered/modified
		addEventHandler(KeyEvent.KEY_PRESSED, KE -> {

			// no processing if it can't be edited
			if (!isEditable())
				return;

			// Captured when the handler runs, before the posted tasks below execute, so those
			// tasks use these values even if the caret has moved by then.
			int currentParagraph = getCurrentParagraph();
			int caretPosition = getCaretPosition();

			// some basic utilities for tab processing
			if (KE.getCode() == KeyCode.ENTER) {
				// With Enter on the first line this passes -1, which doHighlighting ignores.
				doHighlighting(currentParagraph - 1);

				// The tab is posted to the captured caret offset so it is inserted after the Enter
				// key has been handled.
				if (enforceSpacing())
					Platform.runLater(() -> insertText(caretPosition, "\t"));
			}

			// Ctrl+V restyles every line since pasted text can span several; any other key
			// restyles only the caret's line and may adjust spacing.
			if (KE.isControlDown() && KE.getCode() == KeyCode.V)
				Platform.runLater(() -> doHighlighting());

			else if (enforceSpacing()) {
				// Two nested posts: the first restyles the line and collects its tokens, the
				// second reads the caret column after that has happened.
				Platform.runLater(() -> {
					List<FormatToken> res = doHighlighting(currentParagraph);

					// update latest regardless
					Platform.runLater(() -> {

						// Spacing is adjusted only after Space or ';'.
						if (KE.getCode() != KeyCode.SPACE && KE.getCode() != KeyCode.SEMICOLON) {
							return;
						}

						// the index just before => index is updated
						int prevIndex = getCaretColumn() - 1;

						// first token without tab in front of it gets one
						// since users can cut/copy/past and delete
						// we want to run this
						// an optimization we can make if only the last token is
						// erroneous
						boolean first = true;

						for (FormatToken f : res) {

							// the case we are typing in the current token
							if (f.start + f.content.length() >= prevIndex && f.start <= prevIndex) {

								// Directives and instructions get a tab in front of them;
								// identifiers are handled below only when they are the first token
								// on the line.
								boolean doReplace = f.isDirective() || f.isInstruction();

								// where we insert the tab
								int endChar = f.start + f.content.length();

								String parContent = getParagraph(currentParagraph).getText();

								// process instructions and directives
								if (doReplace && (f.start - 1 < 0 || parContent.charAt(f.start - 1) != '\t')) {
									insertText(currentParagraph, f.start, "\t");
									endChar++;
								}

								// process first identifier
								if (!doReplace && first && f.isIdentifier()) {

									// If a tab already sits one character after the token's end,
									// nothing more is done.
									if (endChar + 1 < parContent.length() && parContent.charAt(endChar + 1) == '\t')
										return;

									doReplace = true;

									// A first identifier loses any tab in front of it; endChar and
									// the caret move one place left to match.
									if (f.start - 1 >= 0 && parContent.charAt(f.start - 1) == '\t') {
										deleteText(currentParagraph, f.start - 1, currentParagraph, f.start);

										endChar--;
										moveTo(currentParagraph, endChar);
									}

								}

								// For Space, the character right after the token is replaced with
								// a tab; for ';' only the tab before the token is handled.
								if (doReplace && KE.getCode() == KeyCode.SPACE)
									replaceText(currentParagraph, endChar, currentParagraph, endChar + 1, "\t");
								break;
							}

							// this is an optimization that won't always work
							first = false;
						}
					});
				});
			}
		});

		// initial basic formatting
		Platform.runLater(() -> doHighlighting());

		// A fill with null paint gives a transparent background, so the surrounding style shows
		// through.
		setBackground(new Background(new BackgroundFill(null, null, null)));
	}

	/**
	 * Makes the area read-only and dimmed to 40% opacity, and turns off undo, redo, cut, paste and
	 * save in the facade.
	 */
	public void setDisabled() {
		super.setEditable(false);
		setOpacity(.4);

		facade.disableRedo();
		facade.disableUndo();
		facade.disableCut();
		facade.disablePaste();
		facade.disableSave();
	}

	/**
	 * sets the window to enabled
	 */
	public void setEnabled() {
		super.setEditable(true);

		setOpacity(1);

		// Undo, redo and cut/copy come back only if this editor currently has them available;
		// paste and save always do.
		if (isUndoAvailable())
			facade.enableUndo();

		if (isRedoAvailable())
			facade.enableRedo();

		if (selectedTextProperty().getValue().length() > 0)
			facade.enableCutCopy();

		facade.enablePaste();
		facade.enableSave();
	}

	/**
	 * Returns a new list holding base's entries plus toAdd, leaving base unchanged; a null base
	 * gives a one-entry list. Used to layer "comment" or "activeBkpt" over the line's base style.
	 */
	public static Collection staticAdd(Collection base, String toAdd) {

		ArrayList toReturn = null;

		if (base == null)
			toReturn = new ArrayList<>();
		else
			toReturn = new ArrayList<>(base);

		toReturn.add(toAdd);

		return toReturn;

	}

	/**
	 * performs highlighting for all paragraphs
	 */
	public void doHighlighting() {
		// Restyles lines from the top down; each call posts its own style updates.
		for (int i = 0; i < getParagraphs().size(); i++)
			doHighlighting(i);
	}

	/**
	 * basic highlighting; the style changes themselves are posted to the ui
	 * thread
	 * 
	 * if the paragraph is out of range, we do nothing
	 * 
	 * @param currentParagraph the paragraph to run on
	 * @return a list of the tokens
	 */
	public List<FormatToken> doHighlighting(int currentParagraph) {

		if (currentParagraph >= getParagraphs().size() || currentParagraph < 0)
			return null;

		// get the content and add a space at the end for processing if comment is
		// near the end
		String content = getParagraph(currentParagraph).getText() + " ";

		boolean isComment = false;

		// if the content is blank, we don't do anything
		if (content.length() == 0)
			return null;

		// check to see if there are breakpoints active
		List<Integer> lineNumsWithBreakpoints = new ArrayList<>();
		List<Integer> colStartWithBreakpoint = new ArrayList<>();
		List<Integer> colEndWithBreakpoint = new ArrayList<>();

		// add all the relevant tokens
		List<List<Token>> bkpts = facade.getActiveBreakpointTokens(file);

		// Each breakpoint token list becomes one range on the smallest token's line, from its
		// column to the end of the largest token by Token's ordering; tokens at columns 1 and 5,
		// the second being "r2", give columns 1 to 7.
		if (bkpts != null) {
			for (List<Token> toParse : bkpts) {
				if (toParse.size() >= 1) {
					Token min = Collections.min(toParse);
					Token max = Collections.max(toParse);
					lineNumsWithBreakpoints.add(min.lineNo);
					colStartWithBreakpoint.add(min.colNo);
					colEndWithBreakpoint.add(max.colNo + max.content.length());
				}
			}
		}

		// base collection that is created for paragraph based techniques
		Collection base = new ArrayList();

		// Only the "bkpt" paragraph marker is carried into the base span style; every other span
		// style on the line is reset by the setStyle posted below.
		if (getParagraph(currentParagraph).getParagraphStyle().contains("bkpt"))
			base.add("bkpt");

		// the current style to use
		Platform.runLater(() -> setStyle(currentParagraph, 0, getText(currentParagraph).length(), base));

		// a line starting with '*' is a comment
		if (content.charAt(0) == '*')
			isComment = true;

		// the active token being formed
		FormatToken activeToken = null;

		List<FormatToken> tokens = new ArrayList<>();

		// now, we go through each letter and determine the entity we need to handle

		// note: we're only matching things, so spaces are included so token index is
		// correct and no further processing required

		for (int i = 0; i < content.length(); i++) {

			// the character we are examining
			char toExamine = content.charAt(i);

			// possible comment
			if (toExamine == ';')
				isComment = true;

			// possible token to process
			if (!isComment) {

				// something that isn't just a character delimiter, just add to token
				if (!isDelimiter(toExamine)) {

					// we can make a new string if needed
					if (activeToken == null) {
						// The start is the character index within the line, which the key handler
						// uses for its tab checks.
						activeToken = new FormatToken(i);

						tokens.add(activeToken);
					}

					// append the current character and go to the next point
					activeToken.content.append(toExamine);

					continue;
				}

				// the delimiter means we're done with the current token, if one exists
				if (activeToken != null) {
					// A token is formatted as soon as a delimiter ends it, with the same base
					// styles as the line.
					activeToken.format(this, currentParagraph, base);

					activeToken = null;
				}

				continue;
			}

			// if there is a comment, we set it up to the end
			// reject tokens when we create them if they're in a comment
			// so no processing needed.
			else {

				// save the initial content for comment formatting
				int finalStartLine = i;

				// finish any token that was being formed
				if (activeToken != null) {
					activeToken.format(this, currentParagraph, base);
					activeToken = null;
				}

				// set the comment to the end of the line
				Platform.runLater(() -> setStyle(currentParagraph, finalStartLine, getText(currentParagraph).length(),
						staticAdd(base, "comment")));

				// and we're done with this paragraph
				break;
			}
		}

		// breakpoint handling -- if there is at least one breakpoint active
		for (int breakpointIndex = 0; breakpointIndex < lineNumsWithBreakpoints.size(); breakpointIndex++) {
			// if we have a breakpoint
			if (lineNumsWithBreakpoints.get(breakpointIndex) == currentParagraph) {

				// This overlay is posted after the line's base and comment styles, so on the UI
				// thread it is applied after them within its column range.
				final int finalIndex = breakpointIndex;

				// if we have to add it
				Platform.runLater(() -> {
					setStyle(currentParagraph, colStartWithBreakpoint.get(finalIndex),
							colEndWithBreakpoint.get(finalIndex), staticAdd(base, "activeBkpt"));
				});
			}
		}

		// Tokens stop at any comment, so a line holding only a comment gives an empty list.
		return tokens;
	}

	/**
	 * determines whether the string has nonspace value
	 * 
	 * @param s the string to check
	 * @return true if there is some non space value, false otherwise.
	 */
	public boolean containsNonSpace(String s) {
		// An empty string returns false.
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i)))
				return true;
		}
		return false;
	}

	/**
	 * underlines the tokens of the current error
	 * 
	 * @param badTokens
	 * @param lines
	 */
	private void addErrorUnderlineHelper(List<Token> badTokens, TreeSet<Integer> lines) {

		// no lines: mark the last non-blank line
		if (lines.size() == 0) {
			// With no token lines, the error is shown on the last line that has non-whitespace
			// text, searched from the bottom; if every line is blank nothing is styled.
			for (int i = getParagraphs().size() - 1; i >= 0; i--) {
				if (getParagraph(i).length() > 0 && containsNonSpace(getParagraph(i).getText())) {
					lastLines.add(i);
					setStyle(i, 0, getParagraph(i).length(), Collections.singleton("error"));
					return;
				}
			}

			return;
		}

		// The underline runs from min's column to the end of max's content, using Token's own
		// ordering.
		Token min = Collections.min(badTokens);
		Token max = Collections.max(badTokens);

		// simple case: just one line
		if (lines.size() == 1) {
			// For example min at column 4 and max at column 10 with content of length 3 style
			// columns 4 to 13.
			setStyle(min.lineNo, min.colNo, max.colNo + max.content.length(), Collections.singleton("error"));
		}

		else if (lines.size() == 2) {
			// highlight the start in red to the end
			setStyle(min.lineNo, min.colNo, getParagraph(min.lineNo).length(), Collections.singleton("error"));

			// highlight the end
			setStyle(max.lineNo, 0, max.colNo + max.content.length(), Collections.singleton("error"));
		}

		// more than 2 lines
		else {
			// highlight the start in red to the end
			setStyle(min.lineNo, min.colNo, getParagraph(min.lineNo).length(), Collections.singleton("error"));

			// hightlight each line in between
			for (int i = 1; i < max.lineNo - min.lineNo; i++)
				setStyle(min.lineNo + i, 0, getParagraph(min.lineNo + i).length(), Collections.singleton("error"));

			// highlight up to the end
			setStyle(max.lineNo, 0, max.colNo + max.content.length(), Collections.singleton("error"));
		}
	}

	/**
	 * Restyles the union of old and new error lines first, then posts the underline so it lands
	 * after those plain styles; lastLines holds the new lines straight away for the hover popup
	 * and clearError.
	 */
	@Override
	public void addErrorUnderline(List<Token> badTokens) {

		// need to look at the old lines and the new lines
		TreeSet<Integer> toRedraw = new TreeSet<>(lastLines);

		// clear the last lines for redrawing the new ones
		lastLines.clear();

		// go through tokens and save relevant lines
		TreeSet<Integer> lines = new TreeSet<>();
		for (Token t : badTokens) {
			lines.add(t.lineNo);
			toRedraw.add(t.lineNo);
		}

		lastLines.addAll(lines);

		// clear off all old lines with original highlighting
		for (int line : toRedraw)
			doHighlighting(line);

		// from the ui thread, highlight stuff that's been messed up
		Platform.runLater(() -> addErrorUnderlineHelper(badTokens, lines));
	}

	/**
	 * get the file for this code editor
	 * 
	 * @return the file for this editor
	 */
	public CodeFile getFile() {
		return file;
	}
}
