/*
 * Connects the IDE's toolbar, editor workspace, build report, register, memory and watch views to
 * the active project and simulation. The enabled state of each named button in
 * ControlBar.bindButtons is the app's state: the is*able queries read it, and the enable/disable
 * helpers write it. A simulation exists only while activeSimulation is non-null. play creates it
 * and checks that it builds, updateSimulationViews turns on the debug tabs when execution stops,
 * and endSimulation resets the buttons and views. The constructor must run first, then
 * generateView, which creates the tabs, and only then setProject.
 */
package gcpu.frontend;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.hardware.Data;
import gcpu.contracts.BuildReportInterface;
import gcpu.contracts.SettingsInterface;
import gcpu.contracts.WorkspaceInterface;
import gcpu.project.CodeFile;
import gcpu.project.Project;
import gcpu.project.Settings;
import gcpu.project.Solution;
import gcpu.simulator.HardwareExtension;
import gcpu.simulator.Simulate;
import gcpu.simulator.Simulateable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javafx.geometry.Orientation;
import javafx.geometry.Side;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;

public class GuiFacade implements WorkspaceInterface, BuildReportInterface, SettingsInterface {

    private final BuildReport report;
    private final ControlBar buttonBar;
    private final Workspace workspace;
    private final Settings settings;
    private final RegisterView registers;
    private final AddressViewWrapper memoryV;
    private final WatchViewWrapper watchView;
    /**
     * Created in generateView; addMessage and addError select index 0 here, which is the Build
     * Report tab.
     */
    private TabPane southTabs;
    /**
     * Each entry is redrawn by setIntegerFormat after the new format is stored.
     */
    private List<Updatable> renderOnNumberFormatChange;
    /**
     * These views are updated when a breakpoint is reached, and told to end when the simulation
     * views are disabled.
     */
    private List<Simulateable> renderOnBreakpoint;
    /**
     * Tabs turned on at every stop; generateView registers the Register Explorer here.
     */
    private List<Tab> enableTabOnBreakpoint;
    /**
     * Tabs turned on at a stop only when the hardware is not protected; this holds the Memory
     * View.
     */
    private List<Tab> enableTabOnBreakpointProtected;
    private Project project;
    /**
     * Project Explorer tab; it is null until generateView runs, so updateProjectView depends on
     * that call order.
     */
    private Tab t1;
    /**
     * The hint timer is created on the first scheduleHints call and shared by every editor after
     * that.
     */
    private ActiveTimer t;
    /**
     * Non-null only while a simulation exists; most simulation calls do nothing, or return -1 or
     * null, when it is null.
     */
    private Simulate activeSimulation;

    /**
     * buttonBar has to exist before setHandlers binds its buttons. project is still null here, so
     * enableBuildIfTopLevelSet returns at once.
     */
    public GuiFacade(Settings settings) {
        this.settings = settings;
        renderOnBreakpoint = new ArrayList<>();
        renderOnNumberFormatChange = new ArrayList<>();
        enableTabOnBreakpoint = new ArrayList<>();
        enableTabOnBreakpointProtected = new ArrayList<>();
        buttonBar = new ControlBar(this);
        report = new BuildReport(this);
        workspace = new Workspace(this);
        registers = new RegisterView(this);
        memoryV = new AddressViewWrapper(this);
        watchView = new WatchViewWrapper(this);
        setHandlers();
        enableBuildIfTopLevelSet();

    }

    /**
     * Returns -1 when no simulation is running.
     */
    public int getApparentProgramCounter(){
        if (activeSimulation != null){
            return activeSimulation.getApparentProgramCounter();
        }
        return -1;
    }

    public Workspace getWorkspace(){
        return workspace;
    }


    public void requestRenderOnBreakpoint(Simulateable toAdd) {
        renderOnBreakpoint.add(toAdd);
    }

    public void requestRenderOnNumberFormatChange(Updatable toAdd) {
        renderOnNumberFormatChange.add(toAdd);
    }

    public void setCodeFontSize(int toSet) {
        settings.setCodeFontSize(toSet);
        workspace.updateFontSize();
    }

    public boolean hasProject() {
        return project != null;
    }

    public Project getProject() {
        return this.project;
    }

    public void setReportFontSize(int toSet) {
        settings.setReportFontSize(toSet);
        report.updateFontSizes();
    }

    private void buildChildren() {
        if (this.project != null) {
            this.project.buildView(this);
        }
    }

    /**
     * Needs both t1 and project to be non-null; it re-evaluates the build and play buttons and
     * then swaps in the project's current view.
     */
    public void updateProjectView() {
        enableBuildIfTopLevelSet();
        t1.setContent(this.project.getView());
    }

    /**
     * A null project is ignored. The path is saved first, then any running simulation ends and
     * every editor closes before the new project replaces the old one. setFocusedEditor(true) then
     * disables the editing buttons, because no editor is open.
     */
    public void setProject(Project toUse) {
        if (toUse != null) {
            settings.setLastProjectFile(toUse.getProjectConfigPath().getPath());
            endSimulation();
            workspace.closeAllEditors();
            this.project = toUse;
            buildChildren();
            updateProjectView();
            enableBuildIfTopLevelSet();
            setFocusedEditor(true);
            workspace.buildWelcome(this);
        }
    }

    public void exit() {
        workspace.closeAllEditors();
    }

    /**
     * Lays out the toolbar, the workspace with the right-hand explorers, and the bottom report and
     * memory tabs. The Memory and Register tabs are added to their lists after
     * disableSimulationViews has run, so they are disabled explicitly here. They stay disabled
     * until updateSimulationViews turns them on.
     */
    public BorderPane generateView() {
        SplitPane rightPanel = new SplitPane();
        rightPanel.setOrientation(Orientation.VERTICAL);
        Tab t2;
        Tab t5;
        Tab t4;
        Tab t3;

        TabPane rightNorthPanel = new TabPane();
        rightNorthPanel.setSide(Side.RIGHT);

        if (project != null) {
            t1 = new Tab("Project Explorer", this.project.getView());
        } else {
            t1 = new Tab("Project Explorer");
        }
        t1.setClosable(false);
        rightNorthPanel.getTabs().add(t1);
        t2 = new Tab("Register Explorer", registers.getView());
        t2.setClosable(false);
        rightNorthPanel.getTabs().add(t2);
        TabPane rightSouthPanel = new TabPane();
        rightSouthPanel.setSide(Side.RIGHT);
        t5 = new Tab("Watch Explorer", watchView.getView());
        t5.setClosable(false);
        rightSouthPanel.getTabs().add(t5);

        BorderPane toReturn = new BorderPane();
        toReturn.setTop(buttonBar);

        SplitPane s = new SplitPane();
        rightPanel.getItems().addAll(rightNorthPanel, rightSouthPanel);
        s.getItems().addAll(workspace, rightPanel);
        SplitPane.setResizableWithParent(rightPanel, Boolean.FALSE);
        // With two items there is one divider, which gives the workspace about 80% of the width.
        s.setDividerPositions(.8, .2);

        SplitPane south = new SplitPane();
        south.setOrientation(Orientation.VERTICAL);
        south.setDividerPositions(.8, .2);
        south.getItems().add(s);

        southTabs = new TabPane();
        t3 = new Tab("Build Report", report.getView());
        t3.setClosable(false);
        southTabs.getTabs().add(t3);
        t4 = new Tab("Memory View", memoryV.getView());

        south.getItems().add(southTabs);
        t4.setClosable(false);
        southTabs.getTabs().add(t4);
        SplitPane.setResizableWithParent(southTabs, Boolean.FALSE);

        toReturn.setCenter(south);
        toReturn.setRight(rightPanel);

        disableSimulationViews();
        enableTabOnBreakpointProtected.add(t4);
        t4.setDisable(true);
        enableTabOnBreakpoint.add(t2);
        t2.setDisable(true);


        enableBuildIfTopLevelSet();
        return toReturn;
    }

    public boolean isAtBreakpoint() {
        return (activeSimulation != null && activeSimulation.atBreakpoint());
    }

    /**
     * Without a simulation it throws an AssemblerException with an empty list.
     */
    public int evaluateExpression(String expression) throws AssemblerException {
        if (activeSimulation == null) {
            throw new AssemblerException("Not in a simulation", new ArrayList<>());
        }
        return activeSimulation.evaluateExpression(expression);
    }

    /**
     * Play is enabled whenever a top-level solution exists and no simulation is running. Build is
     * enabled only when that solution also reports isBuildable. For example, with a solution set,
     * isBuildable false and no simulation, play is enabled and build is disabled. With no
     * solution, or while a simulation runs, both are disabled.
     */
    public void enableBuildIfTopLevelSet() {
        if (project == null) {
            return;
        }
        if (project.getTopLevelSolution() != null && activeSimulation == null) {
            enablePlay();
            if (project.getTopLevelSolution().isBuildable()) {
                enableBuild();
            } else {
                disableBuild();
            }
        } else {
            disableBuild();
            disablePlay();
        }
    }

    /**
     * Paste is enabled first. When noActiveEditor is true, all six editing buttons are then
     * disabled. When it is false, only paste changes and the others keep their state.
     */
    public void setFocusedEditor(boolean noActiveEditor) {
        buttonBar.bindButtons.get("paste").setDisable(false);
        if (noActiveEditor) {
            buttonBar.bindButtons.get("save").setDisable(true);
            buttonBar.bindButtons.get("paste").setDisable(true);
            buttonBar.bindButtons.get("cut").setDisable(true);
            buttonBar.bindButtons.get("copy").setDisable(true);
            buttonBar.bindButtons.get("redo").setDisable(true);
            buttonBar.bindButtons.get("undo").setDisable(true);
        }
    }

    /**
     * Does nothing when there is no simulation.
     */
    public void setMemory(int address, Data toSet) {
        if (activeSimulation != null) {
            activeSimulation.getSimulationHardware().store(address, toSet);
        }
    }

    /**
     * Runs only when a project exists and no simulation is active. It builds first; on success it
     * locks the toolbar into run mode (only pause and stop enabled) and starts the run. On failure
     * it calls postBuild and endSimulation, which clears activeSimulation and restores the build
     * and play buttons.
     */
    public void initiateSimulation() {
        if (project != null && activeSimulation == null) {
            Solution solution = project.getTopLevelSolution();
            if (solution != null) {
                activeSimulation = new Simulate(solution,this);
                activeSimulation.preBuild();
                if (activeSimulation.buildable()) {
                    buttonBar.bindButtons.get("play").setDisable(true);
                    buttonBar.bindButtons.get("pause").setDisable(false);
                    buttonBar.bindButtons.get("stop").setDisable(false);
                    buttonBar.bindButtons.get("step").setDisable(true);
                    activeSimulation.buildBreakpoints();
                    activeSimulation.start();
                } else {
                    activeSimulation.postBuild();
                    endSimulation();
                }
            }
        }
    }

    public int getIntegerFormat() {
        return settings.getIntegerFormatStyle();
    }

    /**
     * The setting is stored before the views are notified, so each update reads the new format.
     */
    public void setIntegerFormat(int toSet) {
        settings.setIntegerFormat(toSet);
        for (Updatable u : renderOnNumberFormatChange) {
            u.update(this);
        }
    }

    /**
     * The file gets the editor's breakpoints, then a running simulation rebuilds its breakpoints
     * from them right away. The version bump and the save button apply to the active editor, which
     * need not be the editor passed in.
     */
    public void onBreakpointChange(AssemblerCodeEditor editor) {
        editor.getFile().setVisualBreakpoints(editor.getBreakpoints());
        if (activeSimulation != null) {
            activeSimulation.buildBreakpoints();
        }
        if (this.getActiveEditor() != null) {
            this.getActiveEditor().versionNumber++;
            enableSave();
        }
    }

    /**
     * Uses project without a null check, so a project must be set. A successful build disables the
     * build button.
     */
    public void initiateBuild() {
        Solution solution = project.getTopLevelSolution();
        if (solution != null && solution.isBuildable()) {
            if (solution.build(this)) {
                disableBuild();
            }
        }
    }

    /**
     * Hints are scheduled only for editable editors. The text and version number are captured now,
     * so the timer works on that snapshot.
     */
    public void scheduleHints(AssemblerCodeEditor toScheduleFor, int versionNumber, CodeFile file) {
        if (toScheduleFor.isEditable()) {
            if (t == null) {
                t = new ActiveTimer();
            }
            t.schedule(toScheduleFor, toScheduleFor.getText(), versionNumber, file);
        }
    }

    /**
     * Returns null unless execution is paused at a breakpoint, even when a simulation exists.
     */
    public HardwareExtension getSimulationHardware() {
        if (activeSimulation != null && this.isAtBreakpoint()) {
            return activeSimulation.getSimulationHardware();
        }
        return null;
    }

    /**
     * hardware must be non-null. Register tabs are turned on at every stop; memory tabs only when
     * hardware.isProtected() is false.
     */
    public void updateSimulationViews(Assembler assembler, HardwareExtension hardware) {
        for (Simulateable s : renderOnBreakpoint) {
            s.update(this, assembler, hardware);
        }
        for (Tab t : enableTabOnBreakpoint) {
            t.setDisable(false);
        }
        if (!hardware.isProtected()) {
            for (Tab t : enableTabOnBreakpointProtected) {
                t.setDisable(false);
            }
        }
    }

    /**
     * Acts only when a project, its top-level solution and a simulation all exist.
     */
    public void kickOffUpdateSimulationViews() {
        if (project != null && project.getTopLevelSolution() != null && activeSimulation != null) {
            project.getTopLevelSolution().updateViews(this, activeSimulation.getSimulationHardware());
        }
    }

    public String formatString(int toFormat, boolean isWord) {

        return settings.formatString(toFormat, isWord);
    }

    public String formatStringPrefixed(int toFormat, boolean isWord) {

        return settings.formatStringPrefixed(toFormat, isWord);
    }

    @Override
    public CodeFile getCodeFileFromEditor(AssemblerCodeEditor editor) {
        return workspace.getCodeFileFromEditor(editor);
    }

    @Override
    public TabGroup containsCodeFile(CodeFile toGet) {
        return workspace.containsCodeFile(toGet);
    }

    public TabGroup addFile(CodeFile toAdd) {
        return workspace.addFile(toAdd, this);
    }

    public void addGroup() {
        workspace.addGroup(this);
    }

    public void removeGroup(TabGroup toRemove) {
        workspace.removeGroup(toRemove);
    }

    public void setFocusedEditor(AssemblerCodeEditor toSet) {
        workspace.setFocusedEditor(toSet,this);
    }

    @Override
    public boolean hasActiveEditor() {
        return workspace.hasActiveEditor();
    }

    @Override
    public CodeFile getActiveCodeFile() {
        return workspace.getActiveCodeFile();
    }

    @Override
    public AssemblerCodeEditor getActiveEditor() {
        return workspace.getActiveEditor();
    }

    @Override
    public void flipToFile(CodeFile switchTo) {
        workspace.flipToFile(switchTo);
    }

    /**
     * Switches to the Build Report tab so the new message is visible; this needs generateView to
     * have created southTabs.
     */
    @Override
    public void addMessage(String messageContent) {
        southTabs.getSelectionModel().select(0);
        report.addMessage(messageContent);
    }

    @Override
    public void addError(String message) {
        southTabs.getSelectionModel().select(0);
        report.addError(message);
    }

    @Override
    public void clear() {
        report.clear();
    }

    @Override
    public int getBuildReportFontSize() {
        return settings.getBuildReportFontSize();
    }

    @Override
    public int getCodeFontSize() {
        return settings.getCodeFontSize();
    }

    /**
     * Does nothing without a simulation.
     */
    public void setApparentPC(int newValue) {
        if (activeSimulation != null) {
            activeSimulation.setApparentPC(newValue);
        }
    }

    public void setBreakpointHit(int address) {
        if (activeSimulation != null) {
            activeSimulation.setExaminable(address);
        }
    }

    /**
     * Runs the operation on the active file and then returns focus to that file. The button is
     * disabled after every click, even when no editor is active.
     */
    public void addMouseDispatcher(String buttonName, DisaptchableFile toRun) {
        buttonBar.bindButtons.get(buttonName).setOnMouseClicked(me -> {
            if (workspace.hasActiveEditor()) {
                CodeFile currentFile = workspace.getActiveCodeFile();
                toRun.clickOperation(currentFile);
                workspace.flipToFile(currentFile);
            }
            buttonBar.bindButtons.get(buttonName).setDisable(true);
        });
    }

    /**
     * Unlike the file variant, this leaves the button's enabled state unchanged after the click.
     */
    public void addMouseDispatcher(String buttonName, DisaptchableEditor toRun) {
        buttonBar.bindButtons.get(buttonName).setOnMouseClicked(me -> {
            if (workspace.hasActiveEditor()) {
                CodeFile currentFile = workspace.getActiveCodeFile();
                toRun.clickOperation(workspace.getActiveEditor());
                workspace.flipToFile(currentFile);
            }
        });
    }

    /**
     * Binds the handler, then starts the button disabled; other calls such as enableCutCopy or
     * enablePaste turn it back on.
     */
    public void disableAfterMouseDispatcher(String buttonName, DisaptchableEditor toRun) {
        addMouseDispatcher(buttonName, toRun);
        buttonBar.bindButtons.get(buttonName).setDisable(true);
    }

    public void saveProject() {
        project.save();
    }

    /**
     * Step stays disabled after each step until enableBreakedTools turns it back on at the next
     * stop.
     */
    public void step() {
        if (activeSimulation != null) {
            activeSimulation.step();
        }
        buttonBar.bindButtons.get("step").setDisable(true);
    }

    /**
     * Saves only the active file, not every open file, and then the project; it then disables
     * save.
     */
    public void saveAll() {
        if (this.getActiveCodeFile() != null) {
            this.getActiveCodeFile().save();
        }
        this.saveProject();
        disableSave();
    }

    /**
     * These queries read the toolbar buttons, which is how FrontEnd's shortcuts decide whether to
     * act; isRunnable and isPlayable both read play.
     */
    public boolean isStepable() {
        return !buttonBar.bindButtons.get("step").isDisabled();
    }

    public boolean isPlayable() {
        return !buttonBar.bindButtons.get("play").isDisabled();
    }

    public boolean isSaveable() {
        return !buttonBar.bindButtons.get("save").isDisabled();
    }

    public boolean isBuildable() {
        return !buttonBar.bindButtons.get("build").isDisabled();
    }

    public boolean isRunnable() {
        return !buttonBar.bindButtons.get("play").isDisabled();
    }

    /**
     * With no simulation, this starts one. Otherwise it resumes from a breakpoint, setting the
     * run-mode buttons and hiding the debug views until the next stop.
     */
    public void play() {
        if (activeSimulation == null) {
            initiateSimulation();
        }
        else {
            buttonBar.bindButtons.get("play").setDisable(true);
            buttonBar.bindButtons.get("pause").setDisable(false);
            buttonBar.bindButtons.get("step").setDisable(true);
            disableSimulationViews();
            activeSimulation.continueBreakpoint();
        }
    }

    /**
     * The casts choose between the two addMouseDispatcher overloads, because a one-argument lambda
     * fits both interfaces. Paste, cut and copy start disabled and disable themselves after each
     * use. Pause disables itself after every click; stop disables itself only when no simulation
     * exists.
     */
    public void setHandlers() {
        addMouseDispatcher("save", (DisaptchableEditor) currentEditor -> saveAll());
        disableAfterMouseDispatcher("paste", (currentEditor) -> {
            currentEditor.paste();
            currentEditor.doHighlighting();
        });
        disableAfterMouseDispatcher("cut", (currentEditor) -> currentEditor.cut());
        disableAfterMouseDispatcher("copy", (currentEditor) -> currentEditor.copy());
        addMouseDispatcher("redo", (DisaptchableEditor) currentEditor -> currentEditor.redo());
        addMouseDispatcher("undo", (DisaptchableEditor) AsmCodeEditor -> AsmCodeEditor.undo());
        buttonBar.bindButtons.get("build").setOnMouseClicked(me -> {
            initiateBuild();
        });
        buttonBar.bindButtons.get("pause").setOnMouseClicked(me -> {
            if (activeSimulation != null) {
                activeSimulation.pause();
            }
            buttonBar.bindButtons.get("pause").setDisable(true);
        });
        buttonBar.bindButtons.get("stop").setOnMouseClicked(me -> {
            if (activeSimulation != null) {
                activeSimulation.stop();
            } else {
                buttonBar.bindButtons.get("stop").setDisable(true);
            }
        });
        buttonBar.bindButtons.get("step").setOnMouseClicked((me) -> step());
        buttonBar.bindButtons.get("play").setOnMouseClicked((me) -> play());
    }

    /**
     * The buttons are reset only if a simulation existed, but the debug views are disabled every
     * time. System.gc asks the JVM to free the dropped simulation.
     */
    public void endSimulation() {
        if (activeSimulation != null) {
            buttonBar.bindButtons.get("step").setDisable(true);
            buttonBar.bindButtons.get("play").setDisable(false);
            buttonBar.bindButtons.get("pause").setDisable(true);
            buttonBar.bindButtons.get("stop").setDisable(true);
            activeSimulation = null;
            enableBuildIfTopLevelSet();
        }
        disableSimulationViews();
        System.gc();
    }

    private void disableSimulationViews() {
        for (Simulateable s : renderOnBreakpoint) {
            s.endSimulation();
        }
        for (Tab t : enableTabOnBreakpoint) {
            t.setDisable(true);
        }
        for (Tab t : enableTabOnBreakpointProtected) {
            t.setDisable(true);
        }
    }

    public void closeFile(CodeFile toClose) {
        workspace.closeFile(toClose);
    }

    /**
     * Toolbar state at a breakpoint: stepping and resuming are allowed, and pause is not.
     */
    public void enableBreakedTools() {
        buttonBar.bindButtons.get("step").setDisable(false);
        buttonBar.bindButtons.get("play").setDisable(false);
        buttonBar.bindButtons.get("pause").setDisable(true);
    }

    /**
     * These helpers each set one or two named buttons; because the is*able queries read the same
     * buttons, they also decide what the shortcuts may do.
     */
    public void enableCutCopy() {
        buttonBar.bindButtons.get("cut").setDisable(false);
        buttonBar.bindButtons.get("copy").setDisable(false);
    }

    public void disableCutCopy() {
        buttonBar.bindButtons.get("cut").setDisable(true);
        buttonBar.bindButtons.get("copy").setDisable(true);
    }

    public void disableCut() {
        buttonBar.bindButtons.get("cut").setDisable(true);
    }

    public void enableUndo() {
        buttonBar.bindButtons.get("undo").setDisable(false);
    }

    public void disableUndo() {
        buttonBar.bindButtons.get("undo").setDisable(true);
    }

    public void enableRedo() {
        buttonBar.bindButtons.get("redo").setDisable(false);
    }

    public void disableRedo() {
        buttonBar.bindButtons.get("redo").setDisable(true);
    }

    public void disablePlay() {
        buttonBar.bindButtons.get("play").setDisable(true);
    }

    public void enablePlay() {
        buttonBar.bindButtons.get("play").setDisable(false);
    }

    public void enableBuild() {
        buttonBar.bindButtons.get("build").setDisable(false);
    }

    public void disableBuild() {
        buttonBar.bindButtons.get("build").setDisable(true);
    }

    public void enablePaste() {
        buttonBar.bindButtons.get("paste").setDisable(false);
    }

    public void disablePaste() {
        buttonBar.bindButtons.get("paste").setDisable(true);
    }

    public void enableSave() {
        buttonBar.bindButtons.get("save").setDisable(false);
    }

    public void disableSave() {
        buttonBar.bindButtons.get("save").setDisable(true);
    }

    /**
     * Returns null when there is no simulation, so callers have to handle null.
     */
    public TreeSet<Integer> getActiveBreakPoints(CodeFile f) {
        if (activeSimulation != null) {
            return activeSimulation.getActiveBreakPoints(f);
        }
        return null;
    }

    /**
     * Returns null when there is no simulation, the same as getActiveBreakPoints.
     */
    public List<List<Token>> getActiveBreakpointTokens(CodeFile f) {
        if (activeSimulation != null) {
            return activeSimulation.getAllActiveBreakPoints(f);
        }
        return null;
    }


    /**
     * A toolbar action that works on the active code file; used by the file overload of
     * addMouseDispatcher.
     */
    interface DisaptchableFile {

        void clickOperation(CodeFile file);
    }

    /**
     * A toolbar action that works on the active editor; used by the editor overloads of
     * addMouseDispatcher.
     */
    interface DisaptchableEditor {

        void clickOperation(AssemblerCodeEditor editor);
    }

}
