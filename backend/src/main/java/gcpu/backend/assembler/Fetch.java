/*
 * Runs the hardware one instruction at a time until it is killed. Before each instruction it
 * stops when paused (shouldBlock) or at a breakpoint address, reports the stop through Examinable
 * and waits on the semaphore. A release resumes it; when step was set, it runs one instruction and
 * stops again. A HardwareException is reported and ends the run.
 */
package gcpu.backend.assembler;

import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

public class Fetch implements Runnable {

    private final GCPU hardware;
    private final Examinable examinable;
    private final ThreadCommunication itc;

    public Fetch(GCPU hardware, Examinable examinable, ThreadCommunication itc) {
        this.hardware = hardware;
        this.examinable = examinable;
        this.itc = itc;
    }

    @Override
    public void run() {
        // resumed marks that the instruction at the stop runs before the next check
        boolean resumed = false;
        boolean stepping = false;
        while (!itc.shouldKill) {
            int pc = hardware.getProgramCounter();
            examinable.setApparentPC(pc);
            if (!resumed && (itc.shouldBlock || isBreakpoint(pc))) {
                examinable.setExaminable(pc);
                try {
                    itc.sem.acquire();
                } catch (InterruptedException e) {
                    return;
                }
                resumed = true;
                if (itc.step) {
                    itc.step = false;
                    stepping = true;
                }
                continue;
            }
            try {
                hardware.step();
            } catch (HardwareException e) {
                examinable.handleHardwareException(e);
                return;
            }
            resumed = false;
            if (stepping) {
                stepping = false;
                itc.shouldBlock = true;
            }
        }
    }

    private boolean isBreakpoint(int pc) {
        synchronized (itc.breakpoints) {
            return itc.breakpoints.contains(pc);
        }
    }
}
