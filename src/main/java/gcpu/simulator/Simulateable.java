/*
 * Declares two operations for a running simulation: update, given the facade, assembler and
 * hardware, and endSimulation.
 */
package gcpu.simulator;

import gcpu.backend.assembler.Assembler;
import gcpu.frontend.GuiFacade;

/** 
 * <p>
 * Interface used to update the simulator
 * (on the back end) whilst
 * it is running.
 * </p>
 */

public interface Simulateable {
    
    public void update(GuiFacade facade, Assembler as, HardwareExtension he);

    public void endSimulation();

}
