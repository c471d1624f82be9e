/*
 * A folder node of the Project Explorer: the project root (no solution) or a solution.
 */
package gcpu.project;

import gcpu.frontend.GuiFacade;

import javafx.scene.control.TreeItem;

public class NonLeaf extends TreeItem<String> implements Openable {
	private final Solution solution;

	public NonLeaf(String name, Solution solution) {
		super(name);
		this.solution = solution;
		setExpanded(true);
	}

	/** A double-click already expands or collapses the node, so there is nothing to open. */
	@Override
	public void open(GuiFacade facade) {
	}

	@Override
	public Solution getSolution() {
		return solution;
	}

	@Override
	public boolean isTopLevel() {
		return solution == null || solution.isTopLevelProject();
	}
}
