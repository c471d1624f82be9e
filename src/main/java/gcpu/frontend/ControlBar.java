/*
 * Builds the main toolbar: a create button with a context menu for new projects and solutions,
 * open-project and settings buttons that act right away, and a row of edit, build and simulation
 * buttons. The create, open and settings buttons get their handlers here and change state through
 * the GuiFacade. The other buttons start disabled, get no handlers in this constructor, and are
 * published in bindButtons by key.
 */
package gcpu.frontend;

import gcpu.project.AssemblySolution;
import gcpu.project.CodeFile;
import gcpu.project.MifSolution;
import gcpu.project.Project;
import gcpu.project.ProjectLoader;

import java.io.File;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javafx.util.Pair;

public class ControlBar extends ToolBar {
    /**
     * Maps save, cut, copy, paste, redo, undo, build, play, pause, step and stop to the buttons
     * made here; each key is put once, and the TreeMap keeps the keys sorted.
     */
    public Map<String, Button> bindButtons = new TreeMap<>();
    public ControlBar(GuiFacade facade) {
        Button newFile = new Button();
        newFile.setGraphic(new ImageView(Icons.createIcon));
        this.getItems().add(newFile);
        newFile.setTooltip(new Tooltip("Create"));
        // Holds the currently shown create menu; an AtomicReference gives the lambdas below an
        // effectively final holder they can still update.
        AtomicReference<ContextMenu> contextMenu = new AtomicReference<>(null);
        // Losing focus hides an open create menu but leaves it in the reference; the next click
        // hides and replaces it anyway.
        newFile.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue && contextMenu.get() != null) {
                contextMenu.get().hide();
            }
        });
        // Each click discards the previous menu and builds a new one, so the New Solution entry
        // reflects whether a project is loaded at click time.
        newFile.setOnMouseClicked(event -> {
            if (contextMenu.get() != null) {
                contextMenu.get().hide();
                contextMenu.set(null);
            }
            ContextMenu list = new ContextMenu();
            MenuItem folder = new MenuItem("New Project");
            folder.setGraphic(new ImageView(Icons.addApplication));
            folder.setOnAction(folderEvent -> {
                // An empty Optional means the dialog was cancelled, and nothing happens.
                Optional<Pair<String, String>> result = Dialogs.newProject();
                if (result.isPresent()) {
                    String projectName = result.get().getKey().trim();
                    // Names are trimmed, cut to 250 characters and trimmed again; a 260-character
                    // name keeps its first 250 characters, minus any spaces that end up trailing.
                    if (projectName.length() > 250) {
                        projectName = projectName.substring(0, 250).trim();
                    }
                    String projectPath = result.get().getValue().trim();
                    File filePath = new File(projectPath);
                    // A parent path that does not exist or is not a directory is ignored with no
                    // message; only an existing projectPath/projectName entry brings up the
                    // already-exists dialog.
                    if (filePath.exists() && filePath.isDirectory()) {
                        if (!Paths.get(projectPath, projectName).toFile().exists()) {
                            Project newProject = new Project(projectName, projectPath);
                            // The new project becomes the facade's active project before save
                            // writes it.
                            facade.setProject(newProject);
                            newProject.save();
                        } else {
                            Dialogs.alreadyExists(projectName);
                        }
                    }
                }
            });
            list.getItems().add(folder);
            // New Solution is offered only while a project is loaded.
            if (facade.hasProject()) {
                MenuItem file = new MenuItem("New Solution");
                file.setGraphic(new ImageView(Icons.addSolution));
                file.setOnAction(fileEvent -> {
                    Optional<Pair<String, String>> result = Dialogs.newSolution();
                    if (result.isPresent()) {
                        // Checked again because the project can change between showing the menu
                        // and closing the dialog.
                        if (facade.hasProject()) {
                            String solutionName = result.get().getKey().trim();
                            if (solutionName.length() > 250) {
                                solutionName = solutionName.substring(0, 250).trim();
                            }
                            Project activeProject = facade.getProject();
                            // An existing file or folder named solutionName inside the project
                            // directory blocks creation.
                            if (!Paths.get(activeProject.getProjectPath().getPath(), solutionName).toFile().exists()) {
                                String solutionType = result.get().getValue();
                                // An assembly solution gets one main file named after the solution
                                // with .asm; a MIF solution gets rom.mif and ram.mif. A type
                                // matching neither adds nothing but still saves and rebuilds the
                                // view.
                                if (solutionType.equals("Assembly Solution")) {
                                    AssemblySolution toAdd = new AssemblySolution(solutionName, activeProject.getProjectPath(), false);
                                    CodeFile solutionFile = new CodeFile(solutionName + ".asm", toAdd, "");
                                    toAdd.setMainAssembly(solutionFile);
                                    activeProject.addSolution(toAdd, facade);
                                } else if (solutionType.equals("MIF Solution")) {
                                    MifSolution toAdd = new MifSolution(solutionName, activeProject.getProjectPath(), false);
                                    CodeFile rom = new CodeFile("rom.mif", toAdd, "MIF");
                                    CodeFile ram = new CodeFile("ram.mif", toAdd, "MIF");
                                    toAdd.setRom(rom);
                                    toAdd.setRam(ram);
                                    activeProject.addSolution(toAdd, facade);
                                }
                                // Saves, rebuilds the project's view, then refreshes the facade's
                                // project view, so the tree shows the added solution.
                                activeProject.save();
                                activeProject.buildView(facade);
                                facade.updateProjectView();
                            } else {
                                Dialogs.alreadyExists(solutionName);
                            }
                        }
                    }
                });
                list.getItems().add(file);
            }
            // Shown at the click's screen position, then stored so the next click or a focus loss
            // can hide it.
            list.show(newFile, event.getScreenX(), event.getScreenY());
            contextMenu.set(list);
        });
        Button saveButton = new Button();
        saveButton.setGraphic(new ImageView(FrontEnd.class.getResource("disk.png").toExternalForm()));
        saveButton.setDisable(true);
        this.getItems().add(saveButton);
        this.bindButtons.put("save", saveButton);
        saveButton.setTooltip(new Tooltip("Save Current File"));
        Button openButton = new Button();
        openButton.setGraphic(new ImageView(FrontEnd.class.getResource("folder.png").toExternalForm()));
        this.getItems().add(openButton);
        openButton.setTooltip(new Tooltip("Open Project"));
        // Open acts at once with a chooser limited to .prj2 files, starting in the current
        // project's directory when there is one.
        openButton.setOnAction(event -> {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Open Project");
            if (facade.hasProject()) {
                fileChooser.setInitialDirectory(facade.getProject().getProjectPath());
            }
            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("GIDE Project (.prj2)", "*.prj2"));
            File chosen = fileChooser.showOpenDialog(this.getScene().getWindow());
            // A null choice means the dialog was cancelled; otherwise the loaded project replaces
            // the facade's active project.
            if (chosen != null) {
                Project loadedProject = ProjectLoader.loadProject(chosen.getPath());
                facade.setProject(loadedProject);
            }
        });
        this.getItems().add(new Separator());
        Button cutButton = new Button();
        cutButton.setGraphic(new ImageView(FrontEnd.class.getResource("cut_red.png").toExternalForm()));
        this.getItems().add(cutButton);
        cutButton.setDisable(true);
        cutButton.setTooltip(new Tooltip("Cut"));
        this.bindButtons.put("cut", cutButton);
        Button copyButton = new Button();
        copyButton.setGraphic(new ImageView(FrontEnd.class.getResource("page_white_copy.png").toExternalForm()));
        this.getItems().add(copyButton);
        copyButton.setDisable(true);
        copyButton.setTooltip(new Tooltip("Copy"));
        this.bindButtons.put("copy", copyButton);
        Button pasteButton = new Button();
        pasteButton.setGraphic(new ImageView(FrontEnd.class.getResource("page_white_paste.png").toExternalForm()));
        this.getItems().add(pasteButton);
        pasteButton.setDisable(true);
        pasteButton.setTooltip(new Tooltip("Paste"));
        this.bindButtons.put("paste", pasteButton);
        this.getItems().add(new Separator());
        Button redoButton = new Button();
        redoButton.setGraphic(new ImageView(FrontEnd.class.getResource("arrow_redo.png").toExternalForm()));
        this.getItems().add(redoButton);
        redoButton.setDisable(true);
        this.bindButtons.put("redo", redoButton);
        redoButton.setTooltip(new Tooltip("Redo Edit"));
        Button undoButton = new Button();
        undoButton.setGraphic(new ImageView(FrontEnd.class.getResource("arrow_undo.png").toExternalForm()));
        this.getItems().add(undoButton);
        undoButton.setDisable(true);
        this.bindButtons.put("undo", undoButton);
        undoButton.setTooltip(new Tooltip("Undo Edit"));
        this.getItems().add(new Separator());
        Button buildButton = new Button();
        buildButton.setGraphic(new ImageView(FrontEnd.class.getResource("brick_go.png").toExternalForm()));
        this.getItems().add(buildButton);
        buildButton.setDisable(true);
        this.bindButtons.put("build", buildButton);
        buildButton.setTooltip(new Tooltip("Build Assembly"));
        this.getItems().add(new Separator());
        Button simulate = new Button();
        simulate.setGraphic(new ImageView(Icons.playIcon));
        this.getItems().add(simulate);
        simulate.setDisable(true);
        this.bindButtons.put("play", simulate);
        simulate.setTooltip(new Tooltip("Start/Continue Simulation"));
        Button pause = new Button();
        pause.setGraphic(new ImageView(FrontEnd.class.getResource("control_pause_blue.png").toExternalForm()));
        this.getItems().add(pause);
        pause.setDisable(true);
        this.bindButtons.put("pause", pause);
        pause.setTooltip(new Tooltip("Pause Simulation"));
        Button step = new Button();
        step.setGraphic(new ImageView(Icons.stepIcon));
        this.getItems().add(step);
        step.setDisable(true);
        this.bindButtons.put("step", step);
        step.setTooltip(new Tooltip("Step"));
        Button stop = new Button();
        stop.setGraphic(new ImageView(FrontEnd.class.getResource("control_stop_blue.png").toExternalForm()));
        this.getItems().add(stop);
        stop.setDisable(true);
        this.bindButtons.put("stop", stop);
        stop.setTooltip(new Tooltip("End Simulation"));
        this.getItems().add(new Separator());
        Button settings = new Button();
        settings.setGraphic(new ImageView(Icons.settingsIcon));
        this.getItems().add(settings);
        AtomicReference<ContextMenu> viewMenu = new AtomicReference<>(null);
        // Uses the same replace-on-click pattern as the create menu, but no focus listener hides
        // it; its single entry is the menu from TopMenu.getMenu.
        settings.setOnMouseClicked(event -> {
            if (viewMenu.get() != null) {
                viewMenu.get().hide();
                viewMenu.set(null);
            }
            ContextMenu list = new ContextMenu();
            list.getItems().add(TopMenu.getMenu(facade));
            list.show(settings, event.getScreenX(), event.getScreenY());
            viewMenu.set(list);
        });
        this.setPadding(new Insets(10, 10, 10, 10));
    }
}
