/*
 * Builds per-user file locations from a settings directory that each subclass supplies. Both files
 * live in a G-IDE subfolder and share the suffix "-full" plus getVersionString.
 */
package gcpu.project;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class OS {
	
	public abstract String getSettingsDir();

	public String getVersionString() {
		return "-1.4";
	}

	/**
	 * Creates the G-IDE folder if it is missing, so building either file path also prepares its
	 * folder; with "-1.4" the suffix is "-full-1.4".
	 */
	public String filePostfix() {
		Path configFolder = Paths.get(getSettingsDir(), "G-IDE");
		if (!configFolder.toFile().exists()) {
			configFolder.toFile().mkdir();
		}
		String postFix = "-full";
		postFix += getVersionString();
		return postFix;
	}

	public File getSettingsFile() {
		return Paths.get(getSettingsDir(), "G-IDE", "settings" + filePostfix() + ".bin").toFile();
	}

	public File getEnrichmentFile() {
		return Paths.get(getSettingsDir(), "G-IDE", "enrichment" + filePostfix() + ".bin").toFile();
	}

}
