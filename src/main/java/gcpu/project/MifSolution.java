/*
 * A solution made of a ROM and a RAM memory initialization file. It is not built: its simulation
 * loads MIF/rom.mif and MIF/ram.mif into the hardware as they are.
 */
package gcpu.project;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Lexer;
import gcpu.backend.assembler.Token;
import gcpu.backend.assembler.TokenList;
import gcpu.backend.grammar.Expression;
import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.frontend.GuiFacade;
import gcpu.simulator.HardwareExtension;

import java.io.File;
import java.util.ArrayList;

public class MifSolution extends Solution {

	public MifSolution(String solutionName, File projectDir, boolean isTopLevelProject) {
		super(solutionName, projectDir, isTopLevelProject);
	}

	public void setRom(CodeFile rom) {
		mifs[0] = rom;
	}

	public void setRam(CodeFile ram) {
		mifs[1] = ram;
	}

	@Override
	public boolean isBuildable() {
		return false;
	}

	@Override
	public boolean build(GuiFacade facade) {
		return false;
	}

	@Override
	public HardwareExtension hardwareFactory() {
		return new HardwareExtension(true);
	}

	@Override
	public void updateViews(GuiFacade facade, HardwareExtension hardware) {
		facade.updateSimulationViews(null, hardware);
	}

	/** Evaluates an expression of numbers and registers; a MIF solution has no labels. */
	@Override
	public int evaluateExpression(GuiFacade facade, String expression, HardwareExtension hardware) throws AssemblerException {
		Assembler assembler = new Assembler();
		Expression value = new Expression();
		TokenList t = Lexer.lexAssembly(expression);
		ParseList p = RecursiveParser.parse(t);
		RecursiveParser.parseNumericExpression(assembler, p, value, hardware, facade.getApparentProgramCounter());
		if (!p.hasOperators() && !t.hasToken()) {
			return value.compute(assembler);
		}
		throw new AssemblerException("Failed to fully parse expression", new ArrayList<Token>());
	}
}
