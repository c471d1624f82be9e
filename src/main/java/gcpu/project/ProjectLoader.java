/*
 * Reads a project from its prj2 file and rebuilds what serialization skipped.
 */
package gcpu.project;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class ProjectLoader {

	/**
	 * Returns null when the file is missing or is not a readable project.
	 */
	public static Project loadProject(String path) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			Project project = (Project) in.readObject();
			project.postSerialization();
			return project;
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			return null;
		}
	}
}
