/*
 * The channel between the simulator and its Fetch thread: the flags that pause, step and kill it,
 * the semaphore that wakes it when blocked, and the breakpoint addresses at which it stops.
 */
package gcpu.backend.assembler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ThreadCommunication {
    public volatile boolean shouldBlock;
    public volatile boolean step;
    public volatile boolean shouldKill;
    public final Semaphore sem = new Semaphore(0);
    public final List<Integer> breakpoints = new ArrayList<>();
}
