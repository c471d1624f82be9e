/*
 * The statements of one assembly source in order, as the assembler's first pass produced them.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.AssemblerException;

import java.util.ArrayList;
import java.util.List;

public class StatementList {

    public final List<Statement> statements = new ArrayList<>();

    /** A program must begin with ORG, so that its first word has a known address. */
    public void assertOrgStart() throws AssemblerException {
        if (statements.isEmpty()) {
            throw new AssemblerException("The program is empty; it must begin with ORG", new ArrayList<>());
        }
        Statement first = statements.get(0);
        if (!first.isOrg()) {
            throw new AssemblerException("A program must begin with ORG", first.getSource());
        }
    }
}
