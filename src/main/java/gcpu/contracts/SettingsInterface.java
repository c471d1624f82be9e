package gcpu.contracts;

/**
 * Interface to prevent circular dependencies between the simulator and front end
 * classes. This is just a shell.
 *
 */
public interface SettingsInterface {
    /**
     * Returns the default font size for the build panel.
     */
	public int getBuildReportFontSize();

    /**
     * Returns the editor font size.
     */
	public int getCodeFontSize();
}
