/*
 * Manages a solution that holds a single assembly code file. It assembles that file into ROM and
 * RAM MIF files in the solution's MIF folder, and it maps editor breakpoint lines to addresses and
 * back. build lexes, parses and runs two assembler passes over the saved text, then stores the
 * resulting Assembler in a field. updateViews, evaluateExpression, getAssemblyBreakpoints and
 * processHitBreakpointAssembly all read that field, so they see whatever the most recent build
 * produced. handleHints runs the same passes on live editor text with a local assembler, so
 * checking hints never replaces the build's assembler.
 */
package gcpu.project;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Lexer;
import gcpu.backend.assembler.Mif;
import gcpu.backend.assembler.Token;
import gcpu.backend.assembler.TokenList;
import gcpu.backend.grammar.Expression;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.backend.grammar.Statement;
import gcpu.backend.grammar.StatementList;
import gcpu.frontend.AssemblerCodeEditor;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.Icons;
import gcpu.simulator.ActiveBreakPoint;
import gcpu.simulator.HardwareExtension;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.TreeItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

/**
 * A Assembly solution is the core solution project type for the IDE.
 * This object wraps assembly solution operations such as building the solution, generating the MIF files and
 * mapping breakpoints to addresses.
 * A solution is a collection of logically grouped (CodeFiles) deemed to build together. 
 */
public class AssemblySolution extends MifSolution implements Serializable{
	/** The one and only assembly file associated with this solution */
	private CodeFile mainAssembly;
	/** The assembly code file view*/
	private transient FileLeaf assemblyFileView;
	/** The assembler generated from the last compile of the project */
	private transient Assembler assembler;
	/** Creates a new AssemblySolution 
	 * @param solutionName The name for this solution
	 * @param projectDir The directory which contains the working files for the project.
	 * @param isTopLevelProject Indicates that this solution is the starting solution (controls building)
	 */
	public AssemblySolution(String solutionName, File projectDir, boolean isTopLevelProject) {
		super(solutionName, projectDir, isTopLevelProject);

		// Resolves to projectDir/solutionName/MIF; File.mkdir creates only that final folder, not
		// any missing parent folders.
		Path path = Paths.get(projectDir.getPath(), solutionName, "MIF");
		File solutionDir = path.toFile();
		if (!solutionDir.isDirectory()){
			solutionDir.mkdir();
		}
	}
	/** Closes the Assembly from the GUI.
	 * @param facade The facade for issuing the close command
	 */
	@Override
	public void closeAssembly(GuiFacade facade){
		if (mainAssembly != null){
			facade.closeFile(mainAssembly);
		}
	}

	/** Updates the simulation views for either Registers or Memory
	 * @param facade The facade which prompts for the refresh
	 * @param hardware The hardware for view updates.
	 */
	@Override
	public void updateViews(GuiFacade facade, HardwareExtension hardware){
		facade.updateSimulationViews(assembler, hardware);
	}

	/** Evaluates an expression using the current assembler.
	 * 
	 * @param facade The facade to get the apparent program counter from.
	 * @param expression A string containing the expression to evaluate.
	 * @param hardware The current active simulated hardware.
	 * @return The integer result of the operation.
	 * @throws AssemblerException If the expression is not valid, and thus no integer can be returned
	 */
	@Override
	public int evaluateExpression(GuiFacade facade, String expression, HardwareExtension hardware) throws AssemblerException {
		// Lexes and parses the string, then fills value using the last build's symbols, the given
		// hardware and the facade's apparent program counter.
		Expression value = new Expression();
		TokenList t = Lexer.lexAssembly(expression);
		ParseList p = RecursiveParser.parse(t);
		RecursiveParser.parseNumericExpression(assembler, p, value, hardware, facade.getApparentProgramCounter());
		// Leftover parse operators or unread tokens mean only part of the string formed an
		// expression, so the value is computed only when both are exhausted.
		if (!p.hasOperators() && !t.hasToken()) {
			return value.compute(assembler);
		} else {
			throw new AssemblerException("Failed to fully parse expression", new ArrayList<Token>());
		}
	}

	/**
	 * Does nothing until a main assembly file is set.
	 */
	@Override
	public void scheduleAssemblyHints() {
		if (mainAssembly != null){
			mainAssembly.scheduleHints();
		}
	}
	/**
	 * Compares by identity, so only the exact main assembly object gets the assembler-aware
	 * editor; any other file gets the parent's editor.
	 */
	@Override
	public AssemblerCodeEditor buildCodeEditor(GuiFacade facade, CodeFile file) {
		if (file == mainAssembly){
			return new AssemblerCodeEditor(facade, file);
		}
		return super.buildCodeEditor(facade, file);
	}

	/** Sets the mainAssembly code file.
	 * @param mainAssembly The main assembly file.
	 */
	public void setMainAssembly(CodeFile mainAssembly) {
		this.mainAssembly = mainAssembly;
	}
	/** Update the graphic rendering of the assembly project file */
	@Override
	protected void updateAssembly() {
		// A top-level file shows the arrow icon before the assembly icon; otherwise an 11-pixel
		// left inset takes the arrow's place. assemblyFileView is assigned in addAssembly, so that
		// must run first.
		HBox graphics = new HBox();
		if (isTopLevel(mainAssembly)){
			graphics.getChildren().add(new ImageView(Icons.arrowIcon));
		} else {
			graphics.setPadding(new Insets(0, 0, 0, 11));
		}
		graphics.getChildren().add(new ImageView(Icons.assemblyIcon));
		assemblyFileView.setGraphic(graphics);
	}

	/** Checks if if the assembly file is used in this project
	 * @param check The CodeFile to check.
	 * @return True if the assembly file.
	 */
	@Override
	protected boolean containsAssemblyCodeFile(CodeFile check) {
		// Uses reference equality, not equals, so an equal but distinct CodeFile does not match.
		if (mainAssembly == check){
			return true;
		}
		return false;
	}

	@Override
	protected void addAssembly(TreeItem<String> view, GuiFacade facade) {
		// Dereferences mainAssembly, so the file must be set before the tree view is built.
		assemblyFileView = new FileLeaf(this, mainAssembly, mainAssembly.getName());
		view.getChildren().add(assemblyFileView);
	}


	@Override
	protected void getAssemblyBreakpoints(List<Integer> toReturn) {
		if (mainAssembly != null) {
			List<Integer> breakPointLines = mainAssembly.getBreakpoints();
			for (int line : breakPointLines) {
				int parsedAddress = assembler.getAddressMapping(line);
				if (parsedAddress >= 0) {
					toReturn.add(parsedAddress);
				}
			}
		}
	}
	/**
	 * True only for the main assembly file, and only while this solution is the top-level one.
	 */
	@Override
	protected boolean isTopLevel(CodeFile f) {
		if (f == mainAssembly) {
			return super.isTopLevelProject();
		}
		return false;
	}

	/**
	 * Only the top-level solution may be built.
	 */
	@Override
	public boolean isBuildable() {
		return super.isTopLevelProject();
	}


	/**
	 * Looks up the source tokens for the hit address in the last build, highlights them in the
	 * file and records them as an active breakpoint.
	 */
	@Override
	public void processHitBreakpointAssembly(int address,  List<ActiveBreakPoint> bkpts){
		List<Token> mapping = assembler.getMapping(address);
		mainAssembly.setHitBreakpoint(mapping);
		bkpts.add(new ActiveBreakPoint(mainAssembly, mapping));
	}

	/**
	 * Each call returns fresh hardware, so a build and a hint check never share simulated state.
	 */
	@Override
	public HardwareExtension hardwareFactory() {
		return new HardwareExtension(false);
	}

	/** Try to run an assembler safely on the main assembly file and write the MIF files
	 * @param facade The facade to issue build output from
	 * @return True on success, false on failure
	 */
	@Override
	public boolean build(GuiFacade facade) {
		if (mainAssembly.isBuildable()) {
			// lastBuild is updated only after a successful build. If the version is unchanged
			// since then, nothing is assembled; after a failed build the next call assembles
			// again.
			if (mainAssembly.getVersionNumber() == lastBuild) {
				facade.clear();
				facade.addMessage("No changes left to build.");
				facade.addMessage("Build complete.");
				return true;
			}
			// The file is saved before its text is assembled, so the MIF output matches what is on
			// disk.
			mainAssembly.save();
			facade.clear();
			facade.addMessage("Project build initiated for " + solutionName);
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = new Date();
			facade.addMessage("\tBuild started at " + dateFormat.format(date));
			facade.addMessage("\tBuild files: " + mainAssembly.getName() + "\n");
			HardwareExtension hardware = hardwareFactory();
			// The field is replaced before assembling starts, so after a failed build it holds the
			// assembler from that attempt.
			assembler = new Assembler();
			try {
				// First pass via assemble, then an origin check, then a second pass over every
				// statement in order; any step can throw and skip MIF output.
				StatementList doInstructions = assembler.assemble(RecursiveParser.parse(Lexer.lexAssembly(mainAssembly.getText())), hardware);
				doInstructions.assertOrgStart();
				for (Statement s : doInstructions.statements) {
					s.secondPassAssembly(assembler, hardware);
				}

				Mif rom = new Mif("Automated build for " + mainAssembly.getName());
				// One Mif generator produces both images, each over the address range the hardware
				// reports for ROM and for RAM.
				String romContents = rom.generate(hardware, assembler, hardware.getRomStart(), hardware.getRomEnd());
				String ramContents = rom.generate(hardware, assembler, hardware.getRamStart(), hardware.getRamEnd());
				boolean refreshProject = false;
				// mifs[0] is ROM and mifs[1] is RAM. A missing slot gets a new CodeFile and forces
				// a project save, while an existing one has its open editor contents replaced.
				if (mifs[0] == null) {
					CodeFile generatedROM = new CodeFile("rom.mif", this, "MIF");
					setRom(generatedROM);
					refreshProject = true;
				} else {
					mifs[0].overWriteEditorContents(romContents);
				}
				if (mifs[1] == null) {
					CodeFile generatedRAM = new CodeFile("ram.mif", this, "MIF");
					setRam(generatedRAM);
					refreshProject = true;
				} else {
					mifs[1].overWriteEditorContents(ramContents);
				}
				if (refreshProject) {
					facade.saveProject();
				}
				facade.addMessage("\tWriting MIF/rom.mif");
				// Both slots are dereferenced here, so on the creation branch this relies on
				// setRom and setRam having stored the new files in them.
				mifs[0].saveText(romContents);
				facade.addMessage("\tWriting MIF/ram.mif");
				mifs[1].saveText(ramContents);
				updateChildren();
				facade.addMessage("Build complete.");
				lastBuild = mainAssembly.getVersionNumber();
				return true;
			} catch (AssemblerException e) {
				// Reports the error against the main file and re-runs hint checking; lastBuild
				// stays unchanged.
				handleAssemblerException(mainAssembly, facade, e);
				scheduleHints();
				return false;
			}
		} else {
			return false;
		}
	}
	@Override
	public void handleHints(String content, AssemblerCodeEditor toCheck, int versionNumber) {
		// Only editors of the main assembly are checked here; all others are passed to the parent
		// class.
		if (mainAssembly.containsEditor(toCheck)) {
			HardwareExtension hardware = hardwareFactory();
			toCheck.clearError();
			// A local assembler shadows the field, so a hint check leaves the last build's
			// mappings intact.
			Assembler assembler = new Assembler();
			try {
				StatementList doInstructions = assembler.assemble(RecursiveParser.parse(Lexer.lexAssembly(content)), hardware);
				doInstructions.assertOrgStart();
				for (Statement s : doInstructions.statements) {
					s.secondPassAssembly(assembler, hardware);
				}
			} catch (AssemblerException e) {
				// The error is applied on the JavaFX thread, and only if the editor still shows
				// the same version, so results for older text are discarded.
				Platform.runLater(() -> {
					if (versionNumber == toCheck.versionNumber) {
						toCheck.setError(e);
						toCheck.addErrorUnderline(e.source);
					}
				});
			}
		} else {
			super.handleHints(content, toCheck, versionNumber);
		}
	}
	/**
	 * Assumes a main assembly file is set.
	 */
	@Override
	protected void disableActiveEditorsAssembly() {
		mainAssembly.setDisabled();
	}
	@Override
	public void enableActiveEditorsAssembly() {
		mainAssembly.setEnabled();
	}
}
