/*
 * The settings location of the user: the APPDATA folder where that variable is set, as on Windows,
 * and the user's home folder elsewhere.
 */
package gcpu.project;

public class WindowsOS extends OS {

	@Override
	public String getSettingsDir() {
		String appData = System.getenv("APPDATA");
		if (appData == null || appData.isEmpty()) {
			return System.getProperty("user.home");
		}
		return appData;
	}
}
