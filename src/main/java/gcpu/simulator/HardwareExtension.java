/*
 * Adds a guarded load to the GCPU hardware: when isProtected reports protection and the address is
 * ROM, secureLoad returns a Data built from 0xFF and an empty list; otherwise it returns the
 * inherited load result.
 */
package gcpu.simulator;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

import java.util.ArrayList;

/**
 * <p>
 * Extends the GCPU class to add in protected store functionality.
 * When protected, loads from ROM return a fixed value instead of
 * the stored data.
 * </p>
 */
public class HardwareExtension extends GCPU {
    /**
     * Fixed by the constructor; when false, isProtected returns false straight away.
     */
    private boolean passThrough;
    
    public HardwareExtension(boolean passThrough) {
	super();
	this.passThrough = passThrough;
    }
 
    public Data secureLoad(int address) {
	if ((isProtected()) && super.isROM(address)) {
	    try {
		return new Data(0xFF, new ArrayList<>());
	    } catch(AssemblerException e) {
		// The Data constructor may throw AssemblerException, which is rethrown as a
		// HardwareException that carries the requested address.
		throw new HardwareException(address, e);
	    }
	} else {
	    return super.load(address);
	}
    }

    public boolean isProtected() {
	if (!passThrough) return false;
	//TODO finish this
	return false;
    }
}
