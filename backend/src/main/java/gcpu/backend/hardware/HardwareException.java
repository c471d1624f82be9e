/*
 * A fault of the simulated machine at an address: a load or store outside memory, a store into
 * ROM or an illegal instruction. The simulator reports it and ends the run.
 */
package gcpu.backend.hardware;

public class HardwareException extends RuntimeException {

    public final int address;

    public HardwareException(int address, Exception cause) {
        super(cause.getMessage(), cause);
        this.address = address;
    }
}
