/*
 * A code file node of the Project Explorer; opening it shows the file in the workspace.
 */
package gcpu.project;

import gcpu.frontend.GuiFacade;

import javafx.scene.control.TreeItem;

public class FileLeaf extends TreeItem<String> implements Openable {
	private final Solution solution;
	private final CodeFile file;

	public FileLeaf(Solution solution, CodeFile file, String name) {
		super(name);
		this.solution = solution;
		this.file = file;
	}

	@Override
	public void open(GuiFacade facade) {
		facade.addFile(file);
	}

	@Override
	public Solution getSolution() {
		return solution;
	}

	@Override
	public boolean isTopLevel() {
		return solution.isTopLevelProject();
	}
}
