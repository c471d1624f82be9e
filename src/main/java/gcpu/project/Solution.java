/*
 * A named group of code files in projectDir/solutionName that builds and simulates together. The
 * base class does the work that every solution shares (tree view, editors, MIF files, breakpoints,
 * loading the MIF images for a simulation) and calls the *Assembly template methods, which do
 * nothing here, for the assembly file that AssemblySolution adds. mifs[0] is the ROM image and
 * mifs[1] the RAM image; either is null until it exists.
 */
package gcpu.project;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Mif;
import gcpu.frontend.AssemblerCodeEditor;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.Icons;
import gcpu.simulator.ActiveBreakPoint;
import gcpu.simulator.HardwareExtension;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public abstract class Solution implements Serializable {
	/** The name of the solution and of its folder */
	protected String solutionName;
	/** The project folder that holds the solution's folder */
	protected File projectDir;
	/** The version of the assembly file at the last successful build, -1 before one */
	protected transient int lastBuild;
	/** The ROM and RAM images */
	protected CodeFile[] mifs;
	private boolean isTopLevelProject;
	private transient NonLeaf view;
	private transient FileLeaf[] mifViews;

	public Solution(String solutionName, File projectDir, boolean isTopLevelProject) {
		this.solutionName = solutionName;
		this.projectDir = projectDir;
		this.isTopLevelProject = isTopLevelProject;
		this.mifs = new CodeFile[2];
		this.lastBuild = -1;
		File solutionDir = new File(projectDir, solutionName);
		if (!solutionDir.isDirectory()) {
			solutionDir.mkdirs();
		}
	}

	/** Restores the state that serialization skipped. */
	public void buildSerialized() {
		lastBuild = -1;
	}

	/** Builds the solution's subtree of the Project Explorer. */
	public void buildView(GuiFacade facade) {
		view = new NonLeaf(solutionName, this);
		if (isTopLevelProject) {
			view.setGraphic(new ImageView(Icons.arrowIcon));
		}
		mifViews = new FileLeaf[2];
		addAssembly(view, facade);
		updateChildren();
	}

	public TreeItem<String> getView() {
		return view;
	}

	/** Adds the leaves of new MIF files and redraws the file icons. */
	protected void updateChildren() {
		if (view == null) {
			return;
		}
		updateAssembly();
		for (int i = 0; i < mifs.length; i++) {
			if (mifs[i] != null) {
				if (mifViews[i] == null) {
					mifViews[i] = new FileLeaf(this, mifs[i], mifs[i].getName());
					view.getChildren().add(mifViews[i]);
				}
				HBox graphics = new HBox();
				if (isTopLevel(mifs[i])) {
					graphics.getChildren().add(new ImageView(Icons.arrowIcon));
				} else {
					graphics.setPadding(new Insets(0, 0, 0, 11));
				}
				mifViews[i].setGraphic(graphics);
			}
		}
	}

	public boolean containsCodeFile(CodeFile file) {
		return containsAssemblyCodeFile(file) || (file != null && (file == mifs[0] || file == mifs[1]));
	}

	/** True for the files that the simulation of a top-level solution runs. */
	protected boolean isTopLevel(CodeFile file) {
		return isTopLevelProject && containsCodeFile(file);
	}

	public boolean isTopLevelProject() {
		return isTopLevelProject;
	}

	public void setTopLevelProject() {
		isTopLevelProject = true;
	}

	public void setNotTopLevelProject() {
		isTopLevelProject = false;
	}

	public void closeAllActiveEditors(GuiFacade facade) {
		closeAssembly(facade);
		for (CodeFile mif : mifs) {
			if (mif != null) {
				facade.closeFile(mif);
			}
		}
	}

	/** The editor for a file of this solution. */
	public AssemblerCodeEditor buildCodeEditor(GuiFacade facade, CodeFile file) {
		return new AssemblerCodeEditor(facade, file);
	}

	public abstract boolean isBuildable();

	public abstract boolean build(GuiFacade facade);

	public abstract HardwareExtension hardwareFactory();

	public abstract void updateViews(GuiFacade facade, HardwareExtension hardware);

	public abstract int evaluateExpression(GuiFacade facade, String expression, HardwareExtension hardware)
			throws AssemblerException;

	/**
	 * Loads MIF/rom.mif and MIF/ram.mif into the simulated hardware. Returns null, with the error
	 * in the Build Report, when an image is missing or unreadable.
	 */
	public Mif simulationBuild(GuiFacade facade, HardwareExtension hardware) {
		if (mifs[0] == null || mifs[1] == null) {
			facade.addError("Missing MIF files for " + solutionName);
			return null;
		}
		Mif mif = new Mif(solutionName);
		CodeFile loading = mifs[0];
		try {
			mif.load(mifs[0].getText(), hardware, hardware.getRomStart(), hardware.getRomEnd());
			loading = mifs[1];
			mif.load(mifs[1].getText(), hardware, hardware.getRamStart(), hardware.getRamEnd());
		} catch (AssemblerException e) {
			handleAssemblerException(loading, facade, e);
			return null;
		}
		facade.addMessage("Simulation started for " + solutionName);
		return mif;
	}

	/** The addresses of the breakpoints set in the solution's files. */
	public List<Integer> getBreakpointAddresses(Mif mif) {
		List<Integer> toReturn = new ArrayList<>();
		getAssemblyBreakpoints(toReturn);
		return toReturn;
	}

	/** Shows the machine state where execution stopped and marks the stopped source. */
	public void processHitBreakpoint(int address, HardwareExtension hardware, Mif mif, GuiFacade facade,
			List<ActiveBreakPoint> bkpts) {
		updateViews(facade, hardware);
		processHitBreakpointAssembly(address, bkpts);
	}

	/** Reports an error in the Build Report and underlines it in the file's editor. */
	public void handleAssemblerException(CodeFile file, GuiFacade facade, AssemblerException e) {
		facade.addError("Error in " + file.getName() + (e.source.isEmpty() ? "" : " at line " + (e.source.get(0).lineNo + 1))
				+ ": " + e.getMessage());
		facade.addMessage("Build failed.");
		file.showError(e);
	}

	public void disableEditors() {
		disableActiveEditorsAssembly();
		for (CodeFile mif : mifs) {
			if (mif != null) {
				mif.setDisabled();
			}
		}
	}

	public void enableEditors() {
		enableActiveEditorsAssembly();
		for (CodeFile mif : mifs) {
			if (mif != null) {
				mif.setEnabled();
			}
		}
	}

	public void scheduleHints() {
		scheduleAssemblyHints();
	}

	/** Checks the text of an editor in the background; only the assembly file has hints. */
	public void handleHints(String content, AssemblerCodeEditor toCheck, int versionNumber) {
	}

	public void closeAssembly(GuiFacade facade) {
	}

	protected void updateAssembly() {
	}

	protected boolean containsAssemblyCodeFile(CodeFile check) {
		return false;
	}

	protected void addAssembly(TreeItem<String> view, GuiFacade facade) {
	}

	protected void getAssemblyBreakpoints(List<Integer> toReturn) {
	}

	public void processHitBreakpointAssembly(int address, List<ActiveBreakPoint> bkpts) {
	}

	protected void disableActiveEditorsAssembly() {
	}

	public void enableActiveEditorsAssembly() {
	}

	public void scheduleAssemblyHints() {
	}
}
