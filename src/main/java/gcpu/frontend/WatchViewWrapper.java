/*
 * Connects the watch table to simulator notifications. It registers with the facade for breakpoint
 * and number-format events and re-evaluates every watch row on each one, so values follow both the
 * hardware state and the display format. endSimulation blanks every row instead.
 */
package gcpu.frontend;

import gcpu.backend.assembler.Assembler;
import gcpu.simulator.HardwareExtension;
import gcpu.simulator.Simulateable;

import javafx.scene.control.TableView;

/**
 * Constructs a {@link WatchView} wrapper that is also able to update data synchronously.
 */
class WatchViewWrapper implements Simulateable, Updatable {
    /**
     * A reference to the wrapped table.
     */
    private WatchView table;

    /**
     * Constructs a new {@link WatchView} with the given editor.
     * <p>
     * The wrapped table is automatically registered to refresh during breakpoints and when the number format is
     * toggled.
     *
     * @param facade The execution context that owns this view.
     */
    public WatchViewWrapper(GuiFacade facade) {
        // The table shares the workspace's watch list, so rows added there are included in the
        // loops below.
        this.table = new WatchView(facade.getWorkspace().getWatchData(), facade);

        // Register the watch view to update on breakpoints and changes in render format.
        facade.requestRenderOnBreakpoint(this);
        facade.requestRenderOnNumberFormatChange(this);
    }

    @SuppressWarnings("rawtypes")
    public TableView getView() {
        return this.table;
    }

    @Override
    public void update(GuiFacade facade, Assembler assembler, HardwareExtension hardware) {
        // WatchData.update checks for a breakpoint itself, so rows outside a breakpoint are simply
        // blanked.
        for (WatchData d : this.table.rows) {
            d.update();
        }
    }

    @Override
    public void endSimulation() {
        for (WatchData d : this.table.rows) {
            d.clear();
        }
    }

    @Override
    public void update(GuiFacade facade) {
        // A format change re-runs the full evaluation, because the stored strings are already
        // formatted.
        for (WatchData d : this.table.rows) {
            d.update();
        }
    }
}
