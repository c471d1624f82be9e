/*
 * Drives the IDE end to end through GuiFacade: each test builds a fresh window and project on the
 * JavaFX thread, adds solutions and opens their files as the Project Explorer does, then presses
 * toolbar buttons and checks files on disk, editor state and simulated hardware. The fx and await
 * helpers form the bridge between the JUnit thread and the FX thread; every touch of a control or
 * the facade goes through them. A simulation runs apart from the FX thread, so tests poll with
 * await until a breakpoint or stop is visible rather than reading state right after a click.
 */
package gcpu.frontend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gcpu.backend.hardware.Data;
import gcpu.project.AssemblySolution;
import gcpu.project.CodeFile;
import gcpu.project.MifSolution;
import gcpu.project.Openable;
import gcpu.project.Project;
import gcpu.project.ProjectLoader;
import gcpu.project.Settings;
import gcpu.project.Solution;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TransferMode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The IDE's jobs through GuiFacade, run on the JavaFX thread as the window runs them. */
class GuiFacadeTest {
    /**
     * A small counting loop: A starts at COUNT, LOOP subtracts one and stores A at $4000 until it
     * reaches zero, then DONE branches to itself forever, so the simulation never runs off the
     * end.
     */
    static final String PROGRAM = "\tORG\t$0000\nCOUNT\tEQU\t3\nSTART\tLDAA\t#COUNT\nLOOP\tSUBA\t#1\n"
            + "\tSTAA\t$4000\n\tBNE\tLOOP\nDONE\tBRA\tDONE\n";
    /**
     * Zero-based editor paragraph indices of the STAA and DONE lines of PROGRAM; they must move if
     * PROGRAM gains or loses lines above them.
     */
    static final int STORE_LINE = 4;
    static final int DONE_LINE = 6;

    @TempDir
    Path dir;
    GuiFacade facade;
    Scene scene;
    ControlBar bar;
    Project project;

    @BeforeAll
    static void startFx() {
        // Makes sure the folder named by APPDATA exists, since WindowsOS returns it as the
        // settings location whenever the variable is set.
        new File(System.getenv("APPDATA")).mkdirs();
        // Starts the JavaFX toolkit once for the whole class; starting it a second time in the
        // same JVM throws IllegalStateException.
        Platform.startup(() -> { });
    }

    /**
     * Runs the task on the FX thread and blocks up to ten seconds for its result; an exception or
     * failed assertion inside the task comes back as an ExecutionException, so it still fails the
     * test.
     */
    static <T> T fx(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get(10, TimeUnit.SECONDS);
    }

    /**
     * Polls the condition on the FX thread every 20 ms and fails with "timed out" once ten seconds
     * have passed without it holding.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!fx(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    /** A new project, as the toolbar's New Project makes it. */
    @BeforeEach
    void newProject() throws Exception {
        fx(() -> {
            facade = new GuiFacade(Settings.loadSettings());
            scene = new Scene(facade.generateView());
            // Relies on the root from generateView being a BorderPane whose top region is the
            // ControlBar whose buttons click presses.
            bar = (ControlBar) ((javafx.scene.layout.BorderPane) scene.getRoot()).getTop();
            project = new Project("demo", dir.toString());
            facade.setProject(project);
            // Writes the new project's prj2 file before any solution exists.
            project.save();
            return null;
        });
    }

    /** Adds a solution as New Solution does, then opens its first file as a double-click does. */
    Solution addSolution(Solution toAdd, CodeFile... files) throws Exception {
        if (toAdd instanceof AssemblySolution) {
            ((AssemblySolution) toAdd).setMainAssembly(files[0]);
        } else {
            ((MifSolution) toAdd).setRom(files[0]);
            ((MifSolution) toAdd).setRam(files[1]);
        }
        project.addSolution(toAdd, facade);
        project.save();
        // The tree is rebuilt before the first child is opened, because getView is only set by
        // buildView; that child is the main assembly file or, for a MIF solution, the ROM leaf
        // that updateChildren adds first.
        project.buildView(facade);
        facade.updateProjectView();
        ((Openable) toAdd.getView().getChildren().get(0)).open(facade);
        return toAdd;
    }

    AssemblySolution assembly(String text) throws Exception {
        return fx(() -> {
            // The CodeFile constructor creates an empty main.asm on disk; the program text goes
            // only into the opened editor, so disk stays empty until a save or close.
            AssemblySolution solution = new AssemblySolution("main", project.getProjectPath(), false);
            addSolution(solution, new CodeFile("main.asm", solution, ""));
            facade.getActiveEditor().replaceText(text);
            return solution;
        });
    }

    void click(String button) throws Exception {
        fx(() -> {
            // The handler gets a null event, so it works only for button handlers that do not read
            // the event.
            bar.bindButtons.get(button).getOnMouseClicked().handle(null);
            return null;
        });
    }

    /** Turns a line's breakpoint on or off, as a click in the gutter does. */
    void toggleBreakpoint(int line) throws Exception {
        fx(() -> {
            AssemblerCodeEditor editor = facade.getActiveEditor();
            HashSet<String> style = new HashSet<>(editor.getParagraph(line).getParagraphStyle());
            // Set.remove returns false when the line had no breakpoint, so the same call both sets
            // and clears it.
            if (!style.remove("bkpt")) {
                style.add("bkpt");
            }
            editor.setParagraphStyle(line, style);
            // Without this call the new paragraph style stays a mere look; the reopen test shows
            // it is what lands the line in CodeFile's saved breakpoints.
            editor.registerBreakpoint();
            return null;
        });
    }

    /** Lays the window out as showing it does, and returns the cells of one kind that it holds. */
    <T> List<T> cells(Class<T> kind) {
        // A scene that is never shown gets no CSS or layout, and the table creates its cells only
        // during layout; 1400 by 900 is large enough for the watch rows to exist.
        Parent root = scene.getRoot();
        root.resize(1400, 900);
        root.applyCss();
        root.layout();
        return root.lookupAll(".cell").stream().filter(kind::isInstance).map(kind::cast)
                .collect(Collectors.toList());
    }

    ExpressionCell watchCell(int index) {
        // Throws NoSuchElementException when no laid-out cell has that row index.
        return cells(ExpressionCell.class).stream().filter(c -> c.getIndex() == index).findFirst().get();
    }

    /** Types an expression into a watch row and presses Enter. */
    void watch(int index, String expression) {
        ExpressionCell cell = watchCell(index);
        cell.startEdit();
        TextField field = (TextField) cell.getGraphic();
        field.setText(expression);
        // Enter goes straight to the field's key handler, which commits the edit, because nothing
        // here focuses the field or routes events through the scene.
        field.getOnKeyPressed().handle(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
    }

    String mif(String name) throws Exception {
        return Files.readString(project.getProjectPath().toPath().resolve("main/MIF/" + name));
    }

    @Test
    void buildWritesMifFilesAndUnderlinesErrors() throws Exception {
        assembly(PROGRAM);
        fx(() -> {
            facade.initiateBuild();
            return null;
        });
        String rom = mif("rom.mif");
        assertTrue(rom.contains("WIDTH=8;"), rom);
        assertTrue(rom.contains("0002 : 14;"), rom);
        assertTrue(rom.contains("000A : FE;"), rom);
        assertTrue(mif("ram.mif").contains("CONTENT BEGIN"));
        // A successful build leaves nothing to build until the text changes again.
        assertFalse(fx(facade::isBuildable));

        AssemblerCodeEditor editor = fx(facade::getActiveEditor);
        fx(() -> {
            editor.replaceText(PROGRAM.replace("BNE\tLOOP", "BNE\tNOWHERE"));
            facade.initiateBuild();
            return null;
        });
        // The build's error is cleared for a new hint check, which sets it again on the FX thread.
        await(() -> editor.getErrors() != null);
        assertEquals("NOWHERE", fx(() -> editor.getErrors().source.get(0).content));
        // A failed build leaves the solution buildable, so the next build retries.
        assertTrue(fx(facade::isBuildable));
    }

    @Test
    void tabMovesToASecondGroupAndClosingSavesIt() throws Exception {
        assembly(PROGRAM);
        fx(() -> {
            Workspace workspace = facade.getWorkspace();
            CodeFile file = facade.getActiveCodeFile();
            facade.addGroup();
            TabGroup second = (TabGroup) workspace.getItems().get(1);
            // The drop handler takes the moved tab from the static dragged field, which is why the
            // DragEvent can carry no dragboard.
            DraggableTab.dragged = ((TabGroup) workspace.getItems().get(0)).getTab(file);
            second.getOnDragDropped().handle(new DragEvent(DragEvent.DRAG_DROPPED, null, 0, 0, 0, 0,
                    TransferMode.MOVE, null, second, null));
            assertEquals(second, facade.containsCodeFile(file));
            facade.getActiveEditor().appendText("* saved\n");
            facade.closeFile(file);
            assertNull(facade.containsCodeFile(file));
            // Closing the only tab of the second group removes that group too, leaving the
            // workspace at one group.
            assertEquals(1, workspace.getItems().size());
            // The appended line reaches disk only through the save that closing the file does.
            assertEquals(PROGRAM + "* saved\n", Files.readString(file.getPath().toPath()));
            return null;
        });
    }

    @Test
    void projectReopensWithSolutionsBreakpointsAndTopLevel() throws Exception {
        assembly(PROGRAM);
        toggleBreakpoint(STORE_LINE);
        fx(() -> {
            MifSolution images = new MifSolution("images", project.getProjectPath(), false);
            addSolution(images, new CodeFile("rom.mif", images, "MIF"), new CodeFile("ram.mif", images, "MIF"));
            facade.saveAll();
            return null;
        });
        String last = Settings.loadSettings().getLastProjectFile();
        // saveAll records the project's prj2 path as the last project in the settings.
        assertEquals(project.getProjectConfigPath().getPath(), last);

        Project reopened = ProjectLoader.loadProject(last);
        assertNotNull(reopened);
        fx(() -> {
            facade.setProject(reopened);
            Solution main = reopened.getTopLevelSolution();
            ((Openable) main.getView().getChildren().get(0)).open(facade);
            return null;
        });
        assertEquals("main.asm", fx(() -> facade.getActiveCodeFile().getName()));
        assertEquals(PROGRAM, fx(() -> facade.getActiveCodeFile().getText()));
        assertEquals(List.of(STORE_LINE), fx(() -> facade.getActiveCodeFile().getBreakpoints()));
        // Two root children: the main assembly solution and the images solution.
        assertEquals(2, fx(() -> reopened.getView().getRoot().getChildren().size()));
        assertNull(ProjectLoader.loadProject(dir.resolve("missing.prj2").toString()));
    }

    @Test
    void playStopsAtBreakpointAndStepRunsOneInstruction() throws Exception {
        assembly(PROGRAM);
        toggleBreakpoint(STORE_LINE);
        CodeFile file = fx(facade::getActiveCodeFile);
        click("play");
        await(facade::isAtBreakpoint);
        // After one SUBA from COUNT, A holds 2 when execution reaches the STAA line, before that
        // store has run.
        assertEquals(2, fx(() -> facade.getSimulationHardware().getA().toSignedInt()));
        assertEquals(4, fx(facade::getApparentProgramCounter));
        assertTrue(fx(() -> facade.getActiveBreakPoints(file).contains(STORE_LINE)));
        // LOOP+1 evaluates to 3, so the assembler placed LOOP at address 2.
        assertEquals(3, fx(() -> facade.evaluateExpression("LOOP+1")));

        click("step");
        await(facade::isAtBreakpoint);
        assertEquals(7, fx(facade::getApparentProgramCounter));
        // The single step ran the STAA, storing 2 at $4000; setMemory then overwrites it so the
        // next read shows the written value.
        assertEquals(2, fx(() -> facade.getSimulationHardware().load(0x4000).toSignedInt()));
        fx(() -> {
            facade.setMemory(0x4000, new Data(9, new ArrayList<>()));
            return null;
        });
        assertEquals(9, fx(() -> facade.getSimulationHardware().load(0x4000).toSignedInt()));

        click("play");
        await(facade::isAtBreakpoint);
        // One more pass of LOOP brings A down to 1 at the same breakpoint.
        assertEquals(1, fx(() -> facade.getSimulationHardware().getA().toSignedInt()));

        // A breakpoint set while stopped is honoured by the next Play, and a cleared one is not.
        toggleBreakpoint(DONE_LINE);
        toggleBreakpoint(STORE_LINE);
        click("play");
        await(facade::isAtBreakpoint);
        assertEquals(9, fx(facade::getApparentProgramCounter));
        // The next Play passes the cleared STAA breakpoint and stops at DONE once A has reached
        // zero.
        assertEquals(0, fx(() -> facade.getSimulationHardware().getA().toSignedInt()));
        click("stop");
        await(() -> !facade.isAtBreakpoint() && facade.isPlayable());
    }

    @Test
    void watchesShowTheirValuesAtABreakpointAndClearedRowsGo() throws Exception {
        assembly(PROGRAM);
        toggleBreakpoint(STORE_LINE);
        click("play");
        await(facade::isAtBreakpoint);
        fx(() -> {
            // The watch list lasts from run to run, so the test starts it afresh, as a new workspace does.
            ObservableList<WatchData> rows = ((WatchView) watchCell(0).getTableView()).rows;
            rows.setAll(new WatchData(facade));
            watch(0, "LOOP+1");
            watch(1, "$4000");
            assertEquals(facade.formatStringPrefixed(3, true), rows.get(0).valueProperty().get());
            assertEquals(3, rows.size());
            // An empty commit on the blank last row adds no second blank row.
            watch(2, "");
            assertEquals(3, rows.size());
            // A cleared row goes, the row below moves up in its place, and the cell past the end is empty.
            watch(0, "");
            assertEquals("$4000", rows.get(0).expressionProperty().get());
            assertEquals("$4000", watchCell(0).getItem());
            assertNull(watchCell(0).getGraphic());
            assertTrue(watchCell(2).isEmpty());
            // A cell with no row starts no edit.
            watchCell(3).startEdit();
            assertNull(watchCell(3).getGraphic());
            return null;
        });
    }

    @Test
    void mifSolutionSimulatesItsImagesAndPauseStopsIt() throws Exception {
        AssemblySolution main = assembly(PROGRAM);
        fx(() -> {
            // Building main first writes the rom.mif and ram.mif that the images solution copies
            // as its own images.
            facade.initiateBuild();
            MifSolution images = new MifSolution("images", project.getProjectPath(), false);
            CodeFile rom = new CodeFile("rom.mif", images, "MIF");
            rom.saveText(mif("rom.mif"));
            CodeFile ram = new CodeFile("ram.mif", images, "MIF");
            ram.saveText(mif("ram.mif"));
            addSolution(images, rom, ram);
            // as "Set images as Top Level Entity" does
            main.setNotTopLevelProject();
            images.setTopLevelProject();
            facade.enableBuildIfTopLevelSet();
            return null;
        });
        // A MIF solution has nothing to build even when it is the top level.
        assertFalse(fx(facade::isBuildable));
        click("play");
        click("pause");
        await(facade::isAtBreakpoint);
        // Address 2 holds the byte that the build test found on rom.mif's line for address 0002,
        // so the ROM image reached the hardware unchanged.
        assertEquals(0x14, fx(() -> facade.getSimulationHardware().load(2).toSignedInt()));
        assertEquals(0x48, fx(() -> facade.getSimulationHardware().load(9).toSignedInt()));
        click("stop");
        await(facade::isPlayable);
    }

    @Test
    void storeIntoRomEndsTheSimulation() throws Exception {
        assembly("\tORG\t$0000\n\tLDAA\t#1\n\tSTAA\t$0010\nDONE\tBRA\tDONE\n");
        // Read in the click's own FX task: the ROM store can end the simulation right after it.
        assertFalse(fx(() -> {
            bar.bindButtons.get("play").getOnMouseClicked().handle(null);
            return facade.isPlayable();
        }));
        await(() -> facade.isPlayable() && !facade.isAtBreakpoint());
    }

    @Test
    void settingsLastToTheNextStart() throws Exception {
        int format = fx(facade::getIntegerFormat);
        fx(() -> {
            // 1 - format turns 0 into 1 and 1 into 0, so the new value always differs from the old
            // one.
            facade.setIntegerFormat(1 - format);
            facade.setCodeFontSize(15);
            return null;
        });
        // A fresh load reads from disk, so both setters must have saved the settings at once.
        Settings next = Settings.loadSettings();
        assertEquals(1 - format, next.getIntegerFormatStyle());
        assertEquals(15, next.getCodeFontSize());
    }
}
