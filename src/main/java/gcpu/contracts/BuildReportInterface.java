package gcpu.contracts;

/**
 * Interface to prevent circular dependencies between the simulator and front end
 * classes. This is just a shell.
 *
 */
public interface BuildReportInterface {
    /**
     * Adds a standard message to the panel.
     * @param message - The message to be displayed.
     */
	public void addMessage(String message);

    /**
     * Adds error information to the build report.
     * @param details - The formatted information.
     */
	public void addError(String details);

    /**
     * Clears the panel of existing messages.
     */
	public void clear();
}
