/*
 * Represents a named project and its solutions, saved by Java serialization to
 * projectPath/name/name.prj2. view and rootNode are transient, so after loading, postSerialization
 * and buildView must run before addSolution, which adds to rootNode. buildView attaches mouse
 * handlers to the tree: double-click opens the selected item, and right-click offers to delete a
 * solution or make it the top-level one. Each of those menu actions rebuilds the tree, refreshes
 * the facade's view and saves.
 */
package gcpu.project;

import gcpu.frontend.Dialogs;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.Icons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;

/**
 * The root object for a project in the IDE.
 * This object corresponds to a directory with the same name on disk with the following structure:
 * proj
 * 		solution1
 * 			file1.asm
 * 			file2.vhd
 * 			
 * The final project folder though is composed of solutions where the 
 * 	saved prj2 file is stored outside of the solution folders.
 */
public class Project implements Serializable {
	

	/** string name of the project */
	private String projectName;
	/** string path to the project on disk */
	private String projectPath;
	/** Collection of solutions belonging in this project */
	private final List<Solution> solutions;
	/** Tree view of the project */
	private transient TreeView<String> view;
	/** Root node of the tree view */
	private transient NonLeaf rootNode;

	/**
	 * Initializes a project with the given name and filepath.
	 * @param name The name of the new project
	 * @param projectPath The file path of the new project
	 */
	public Project(String name, String projectPath) {
		super();
		this.projectName = name;
		this.projectPath = projectPath;
		this.solutions = new ArrayList<Solution>();
		// Ensures projectPath/projectName exists; if mkdir fails, the failure is only printed and
		// construction continues.
		File solutionDir = Paths.get(this.projectPath, this.projectName).toFile();
		if (!solutionDir.isDirectory()){
			if (!solutionDir.mkdir()){
				System.out.println("Make folder failed"); 
			}
		}
	}

	/** Gets the full path on disk for the prj2 file
	 * @return The project config file
	 */
	public File getProjectConfigPath() {
		return Paths.get(projectPath, projectName, projectName + ".prj2").toFile();
	}

	/** Gets the project directory on disk.
	 * @return The project directory
	 */
	public File getProjectPath() {
		return Paths.get(projectPath, projectName).toFile();
	}
	/**
	 * Only the parent path changes. Every path is rebuilt from the fields on each call, so later
	 * calls pick up the new location.
	 */
	public void setProjectPath(String newPath){
		projectPath = newPath;
	}

	/**
	 * Gets the string name of the project.
	 * @return The project name.
	 */
	public String getName() {
		return projectName;
	}

	/** Serializes the project to disk as a prj2 file */
	public void save() {
		// Serializes the whole object graph, including every solution; transient views are
		// skipped. IO errors are shown and printed but not rethrown.
		try (FileOutputStream fileOut = new FileOutputStream(Paths.get(projectPath, projectName, projectName + ".prj2").toFile());
				ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
			out.writeObject(this);
		} catch (IOException i) {
			Dialogs.handleException(i);
			i.printStackTrace();
		}
	}

	/** Rebuilds the solutions after deserialization */
	public void postSerialization(){
		// Lets each solution rebuild the state that serialization skipped.
		for (Solution s : solutions) {
			s.buildSerialized();
		}
	}

	/** Builds the tree view of the project along with its mouse and context menu handlers */
	public void buildView(GuiFacade facade) {
		view = new TreeView<String>();
		// A one-element array lets the lambda replace the open menu, since captured locals must be
		// effectively final; any click closes the previous menu first.
		final ContextMenu[] lastMenu = {null};

		view.setOnMouseClicked(mouseEvent -> {
			if (lastMenu[0] != null) {
				lastMenu[0].hide();
				lastMenu[0] = null;
			}
			if (mouseEvent.getClickCount() == 2 && view.getSelectionModel().getSelectedItem() != null){
				// Assumes the selected tree item implements Openable.
				Openable item = ((Openable)view.getSelectionModel().getSelectedItem());
				item.open(facade);
			} else if (mouseEvent.getButton().equals(MouseButton.SECONDARY) && view.getSelectionModel().getSelectedItem() != null && view.getSelectionModel().getSelectedItem() != view.getRoot()) {
				final Openable item = ((Openable)view.getSelectionModel().getSelectedItem());
				ContextMenu contextMenu = new ContextMenu();
				MenuItem deleteItem = new MenuItem("Delete " + item.getSolution().solutionName);
				deleteItem.setGraphic(new ImageView(Icons.delApplication));
				if (!item.isTopLevel()) {
					MenuItem topLevelEntity = new MenuItem("Set " + item.getSolution().solutionName + " as Top Level Entity");
					topLevelEntity.setGraphic(new ImageView(Icons.arrowIcon));
					contextMenu.getItems().add(topLevelEntity);
					topLevelEntity.setOnAction((event) -> {
						// Clears the flag on every solution before setting the chosen one, so
						// exactly one solution is top-level afterwards.
						for (Solution s : solutions) {
							s.setNotTopLevelProject();
						}
						item.getSolution().setTopLevelProject();
						facade.enableBuildIfTopLevelSet();
						buildView(facade);
						facade.updateProjectView();
						save();
					});
				}
				deleteItem.setOnAction((event) -> {
					final Alert alert = new Alert(Alert.AlertType.WARNING);
					alert.setTitle("Delete Confirmation");
					alert.setHeaderText("Are you sure you would like to delete " + item.getSolution().solutionName + "?");
					// Replaces the default buttons with No and Yes; only an explicit Yes deletes.
					alert.getButtonTypes().clear();
					alert.getButtonTypes().add(ButtonType.NO);
					alert.getButtonTypes().add(ButtonType.YES);
					Optional<ButtonType> result = alert.showAndWait();
					if (result.isPresent() && result.get() == ButtonType.YES) {
						// Closes the solution's open editors and removes it from the list; the
						// build state and tree are then refreshed and the project is saved.
						item.getSolution().closeAllActiveEditors(facade);
						solutions.remove(item.getSolution());
						facade.enableBuildIfTopLevelSet();
						buildView(facade);
						facade.updateProjectView();
						save();
					}
				});
				contextMenu.getItems().add(deleteItem);
				contextMenu.show(view, mouseEvent.getScreenX(), mouseEvent.getScreenY());
				lastMenu[0] = contextMenu;
			}
		});
		rootNode = new NonLeaf(projectName, null);
		view.setRoot(rootNode);
		// Each solution builds its own subtree before it is attached under the project root.
		for (Solution s : solutions) {
			s.buildView(facade);
			rootNode.getChildren().add(s.getView());
		}
	}

	/** Adds a new solution to the project and its tree view.
	 * The solution becomes the top level solution if none is set yet.
	 * @param toAdd The solution to add.
	 * @param facade The facade used to build the solution view.
	 */
	public void addSolution(Solution toAdd, GuiFacade facade) {
		// Needs rootNode from buildView. The new solution becomes top-level only if none of the
		// solutions, including itself, already is.
		solutions.add(toAdd);
		toAdd.buildView(facade);
		rootNode.getChildren().add(toAdd.getView());
		if (getTopLevelSolution() == null){
			toAdd.setTopLevelProject();
		}
	}

	/**
	 * Gets the built tree view for the project.
	 * @return The tree view object
	 */
	public TreeView getView() {
		return view;
	}

	/** Gets the solution containing the given file
	 * @param file The code file to look up
	 * @return The solution containing the file or null if no solution contains it.
	 */
	public Solution getSolutionForFile(CodeFile file) {
		// Returns the first solution, in list order, that reports containing the file.
		for (Solution s : solutions) {
			if (s.containsCodeFile(file)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Returns the first top-level solution in list order, or null when none is marked.
	 */
	public Solution getTopLevelSolution() {
		for (Solution s : solutions) {
			if (s.isTopLevelProject()) {
				return s;
			}
		}
		return null;
	}
}
