package gcpu.contracts;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;

import java.util.List;

/**
 * Interface to prevent circular dependencies between the simulator and front end
 * classes. This is just a shell.
 *
 */
public interface CodeEditorInterface {
    /**
     * Highlights an assembly error in the code.
     */
	public void setError(AssemblerException exception);

    /**
     * Clears any error highlights.
     */
	public void clearError();

    /**
     * Underlines the provided segments of code.
     */
	public void addErrorUnderline(List<Token> information);
	/**
	 * Sets the font size of the CodeEditor to the value obtained from the Settings class
	 */
	public void setFontSize();
}
