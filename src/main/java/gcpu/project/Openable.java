/*
 * An item of the Project Explorer that a double-click opens and a right-click acts on.
 */
package gcpu.project;

import gcpu.frontend.GuiFacade;

public interface Openable {
	/** Opens the item in the IDE. */
	public void open(GuiFacade facade);

	/** The solution the item belongs to. */
	public Solution getSolution();

	/** True when the item belongs to the top-level solution. */
	public boolean isTopLevel();
}
