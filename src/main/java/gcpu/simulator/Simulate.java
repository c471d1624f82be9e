/*
 * Runs a debugging session for one Solution. It builds a Mif through the solution and starts a
 * daemon Fetch thread over the shared hardware. It steers that thread through one
 * ThreadCommunication object: the shouldBlock, step and shouldKill flags, a semaphore, and a
 * breakpoint address list. Work that touches the GUI or breakpoint state is posted with
 * Platform.runLater so it runs on the JavaFX application thread. buildBreakpoints reads the mif
 * that buildable stores, so buildable must succeed first. The control methods pause, step,
 * continueBreakpoint and stop act on a thread that start created.
 */
package gcpu.simulator;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Examinable;
import gcpu.backend.assembler.Fetch;
import gcpu.backend.assembler.Mif;
import gcpu.backend.assembler.ThreadCommunication;
import gcpu.backend.assembler.Token;
import gcpu.backend.hardware.HardwareException;
import gcpu.frontend.GuiFacade;
import gcpu.project.CodeFile;
import gcpu.project.Solution;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javafx.application.Platform;

/**
 * <p>
 * Does the simulation of the program.
 * Handles the connection to the thread controller, the backend
 * and interacting with the different facades.
 * </P>
 */
public class Simulate implements Examinable {
    private final Solution sut;
    private final GuiFacade facade;

    /**
     * Shared with every Fetch thread that start creates; the flags and semaphore here are the only
     * channel used to steer execution.
     */
    private ThreadCommunication itc;
    private HardwareExtension hardware;
    /**
     * Null until buildable produces a build; buildBreakpoints and processHitBreakpoint both
     * receive it.
     */
    private Mif mif;

    // breakpoints currently hit
    private List<ActiveBreakPoint> bkpts;

    /**
     * Written by setExaminable on the JavaFX thread and by setApparentPC on whatever thread calls
     * it.
     */
    private volatile int apparentPC;
    // indicates if we are at a breakpoint
    private boolean atBreakpoint;

    /**
     * <p> Constructs the main component of the simulation engine.
     * Takes the solution to act upon, the facade used to display
     * updates of the back end simulation on the interface.
     * </p>
     * @param sut         The solution to be simulated.
     * @param facade      The facade interface to communicate with GUI.
     */
    public Simulate(Solution sut, GuiFacade facade) {	
	this.sut = sut;
	this.facade = facade;
	this.itc = new ThreadCommunication();
	this.hardware = sut.hardwareFactory();
	this.bkpts = new ArrayList<ActiveBreakPoint>();
	this.atBreakpoint = false;
	this.apparentPC = 0;
    }

    /**
     * @return      Returns the virtual pc for the program's execution.
     */
    public int getApparentProgramCounter() {	
	return apparentPC;
    }
    
    /**
     * <p>Clears all breakpoints.</p>
     */
    public void clearBkpts() {
	// Copies the list and empties bkpts before touching any file, so bkpts is already empty while
	// each file's breakpoint markers are cleared.
	List<ActiveBreakPoint> toClear = new ArrayList<>(bkpts);
	bkpts.clear();
	
	for(ActiveBreakPoint b: toClear) {
	    for(int line: b.getLines()) {
		b.file.clearBreakpoint(line);
	    }
	}
    }

    /**
     * @return      True if at a breakpoint.
     */
    public boolean atBreakpoint() {
	return this.atBreakpoint;
    }
    
    /**
     * <p>
     * Returns all of the tokens for a specific file, that
     * apply to the code.
     * </p>
     * @param toTest     The file they belong to.
     * @return           A list of the token lists of all current active breakpoints of this file.
     */
    public List<List<Token>> getAllActiveBreakPoints(CodeFile toTest) {	
	List<List<Token>> toReturn = new ArrayList<>();
	for(ActiveBreakPoint entry: bkpts) {
	    // Compares by identity, so only entries holding this exact CodeFile object match.
	    if(entry.file == toTest) {
		toReturn.add(entry.token);
	    }
	}
	return toReturn;
    }
    
    /**
     * <p>
     * Gets active breakpoints based off of a specific file.
     * </p>
     * @param toTest     The file to test.
     * @return           A list of  breakpoints that are active for that file.
     */
    public TreeSet<Integer> getActiveBreakPoints(CodeFile toTest) {	
	for(ActiveBreakPoint entry: bkpts) {
	    if(entry.file == toTest) {
		// Returns the lines of the first matching entry only; when no entry matches, the method
		// returns null rather than an empty set.
		return entry.getLines();
	    }
	}
	return null;
    }

    /**
     * <p>Disables the build process.</p>
     */
    public void preBuild() {	
	facade.disableBuild();
	sut.disableEditors();
    }
    
    /**
     * <p> Builds the simulator's program using lower level solution pane and backend assembly
     * software if the solution is buildable. </p>
     * @return          True if the build works. Otherwise, false.
     */
    public boolean buildable() {	
	// A buildable solution gets a full build first, and simulationBuild runs only if that
	// succeeds. If sut.build returns false, mif keeps its previous value and false is returned. A
	// non-buildable solution goes straight to simulationBuild.
	if(sut.isBuildable()) {
	    if(sut.build(facade)) {
		mif = sut.simulationBuild(facade, hardware);
		return mif != null;
	    } else {
		return false;
	    }
	} else {
	    mif = sut.simulationBuild(facade, hardware);

	    return mif != null;
	}
    }

    /**
     * <p> Evaluates the expression contained with the hardware parsed. </p>
     * @param expression        The arithmetic expression to evaluate.
     * @return                  The result of the expression.
     * @throws AssemblerException
     */
    public int evaluateExpression(String expression)
	throws AssemblerException {
	// Evaluated against the current hardware, so the result can depend on the simulation's present
	// state.
	return sut.evaluateExpression(facade, expression, hardware);
    }
    
    /**
     * <p> Gets the simulation hardware build by the processes. </p>
     * @return        The simulation hardware
     */
    public HardwareExtension getSimulationHardware() {
	return hardware;
    }

    /**
     * <p> Performs post-program execution operations, such as
     * enabling editors, dropping breakpoints and scheduling hints. </p>
     */
    public void postBuild() {	
	// make sure GUI happens on right thread
	Platform.runLater(() -> {
		clearBkpts();
	    } );
	// These run immediately on the calling thread, while the clearBkpts above is queued, so they
	// can run before the breakpoints are cleared.
	sut.enableEditors();
	sut.scheduleHints();
    }
    
    /**
     * <p> Starts the debugger, and initializes some reset settings. </p>
     */
    public void start() {	
	// Reset before the new thread exists, so a stale breakpoint state cannot survive into a fresh
	// run.
	atBreakpoint = false;
	Platform.runLater(() -> {
		clearBkpts();
	    } );
	
	// Every call makes a new Fetch thread over the same hardware and itc; as a daemon, it does not
	// keep the JVM alive.
	Thread toeExecute = new Thread(new Fetch(hardware, this, itc));
	toeExecute.setDaemon(true);
	toeExecute.start();		
    }

    /**
     * <p> Calls the lower level functions of the system to find the current
     * addresses of breakpoints and hands them to the executing thread.
     * </p>
     */
    public void buildBreakpoints() {	
	List<Integer> breakpointMemoryAddress = sut.getBreakpointAddresses(mif);

	// Holding the list's monitor makes the clear and refill a single step for any code that also
	// synchronizes on the list.
	synchronized(itc.breakpoints) {
	    itc.breakpoints.clear();
	    itc.breakpoints.addAll(breakpointMemoryAddress);
	}
    }

    /**
     * <p> Pauses the running operation by signalling the
     * executing thread to block. </p>
     */
    public void pause() {
	this.atBreakpoint = false;
	Platform.runLater(() -> {
		clearBkpts();
	    } );
	
	// Only sets the flag and releases no permit, unlike continueBreakpoint and step, which each
	// release exactly one.
	this.itc.shouldBlock = true;
    }
    
    /**
     * <p> Continues the program from a breakpoint. </p>
     */
    public void continueBreakpoint() {	
	this.atBreakpoint = false;
	Platform.runLater(() -> {
		clearBkpts();
	    } );
	// The flag is cleared before the permit is released, so a thread woken by the release sees
	// shouldBlock already false.
	this.itc.shouldBlock = false;
	itc.sem.release();
    }

    /**
     * <p> Steps the thread execution with single statements
     * by setting itc.step and releasing the executing thread.</p>
     */
    public void step() {
	this.atBreakpoint = false;
	Platform.runLater(() -> {
		clearBkpts();
	    } );
	
	// Sets step and then gives the thread one permit.
	this.itc.step = true;
	itc.sem.release();
    }

    /**
     * <p> Ends the simulation. Signals the executing thread to die,
     * releases it, and resets the interface. </p>
     */
    public void stop() {
	this.atBreakpoint = false;
	Platform.runLater(() -> {
		clearBkpts();
	    } );
	
	// The kill flag is set before the release, so a thread woken from the semaphore sees
	// shouldKill already true.
	this.itc.shouldKill = true;
	this.itc.sem.release();
	facade.addMessage("Simulation terminated.");
	// Re-enables editors and schedules hints before the GUI is told the simulation ended.
	postBuild();
	facade.endSimulation();
    }

    /**
     * <p> Observer pattern, signals the next address.
     * Also triggers at breakpoint and signals the GUI to begin broadcasting updates. </p>
     * @param i      The address at which execution stopped.
     */
    public void setExaminable(int i) {
	// Every update is deferred to the JavaFX thread. Because bkpts is emptied before
	// processHitBreakpoint receives it, that call starts from an empty list.
	Platform.runLater(() -> {
		this.apparentPC = i;
		atBreakpoint = true;
		clearBkpts();
		facade.enableBreakedTools();
		sut.processHitBreakpoint(i, hardware, mif, facade, bkpts);
	    } );
	
    }
    
    /**
     * <p> Catches a hardware exception, reports it and stops the simulation. </p>
     */
    public void handleHardwareException(HardwareException e) {
	// stop runs inside this queued task, so its own runLater for clearBkpts is queued behind it.
	Platform.runLater(() -> {
		facade.addError("Hardware Exception: " + e.getMessage());
		facade.addError("\tat address: " + e.address);
		stop();
	    } );
    }

    /**
     * <p> Observer pattern, signals the current address without examining it. </p>
     */
    public void setApparentPC(int newValue) {

	// Written immediately on the calling thread, unlike setExaminable, which defers its write to
	// the JavaFX thread.
	this.apparentPC = newValue;

    }
}
