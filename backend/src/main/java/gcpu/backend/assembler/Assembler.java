/*
 * The two-pass GCPU assembler. assemble is the first pass: it turns each source line into a
 * Statement, counts locations and defines labels. Each Statement's secondPassAssembly then computes
 * its operands with this assembler's symbols and writes its words into the hardware. The assembler
 * keeps which source line holds code at which address, for breakpoints and the simulator's marker.
 */
package gcpu.backend.assembler;

import gcpu.backend.grammar.ParseList;
import gcpu.backend.grammar.Statement;
import gcpu.backend.grammar.StatementList;
import gcpu.backend.hardware.GCPU;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Assembler {

    private final Map<String, Integer> symbols = new HashMap<>();
    private final Map<Integer, Integer> lineToAddress = new HashMap<>();
    private final Map<Integer, List<Token>> addressToSource = new HashMap<>();
    private int location;

    public StatementList assemble(ParseList source, GCPU hardware) throws AssemblerException {
        StatementList list = new StatementList();
        while (source.hasOperators()) {
            Statement statement = new Statement(this, source, hardware);
            list.statements.add(statement);
        }
        return list;
    }

    /** The address that the next statement is assembled at. */
    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    /** The value of a label, in any case, or null when it is not defined. */
    public Integer getSymbol(String name) {
        return symbols.get(name.toUpperCase(Locale.ROOT));
    }

    public void defineSymbol(Token label, int value) throws AssemblerException {
        String name = label.content.toUpperCase(Locale.ROOT);
        if (symbols.containsKey(name)) {
            throw new AssemblerException("Label '" + label.content + "' is already defined", List.of(label));
        }
        symbols.put(name, value);
    }

    /** Records that the instruction at address comes from these source tokens. */
    public void addMapping(int address, List<Token> source) {
        lineToAddress.putIfAbsent(source.get(0).lineNo, address);
        addressToSource.put(address, source);
    }

    /** The address of the instruction on a source line, or -1 when the line holds none. */
    public int getAddressMapping(int line) {
        return lineToAddress.getOrDefault(line, -1);
    }

    /** The source tokens of the instruction at an address; empty when none starts there. */
    public List<Token> getMapping(int address) {
        return addressToSource.getOrDefault(address, new ArrayList<>());
    }
}
