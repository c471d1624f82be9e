/*
 * What a Fetch thread reports to: a stop at an address, the address about to run and a fault of
 * the hardware.
 */
package gcpu.backend.assembler;

import gcpu.backend.hardware.HardwareException;

public interface Examinable {

    void setExaminable(int address);

    void setApparentPC(int address);

    void handleHardwareException(HardwareException e);
}
