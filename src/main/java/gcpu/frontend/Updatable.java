/*
 * A view that redraws itself, for example after the number format changed.
 */
package gcpu.frontend;

public interface Updatable {
    public void update(GuiFacade facade);
}
