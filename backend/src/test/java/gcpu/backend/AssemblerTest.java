/*
 * Tests the backend end to end. assemble runs the parser, the first pass, the ORG check and the
 * second pass into a GCPU's memory. The tests then read the result back as MIF text and address
 * mappings, and check that errors point at their source tokens. They also drive Fetch on its own
 * thread through ThreadCommunication, to stop at breakpoints, step and be killed. The ROM test
 * runs Fetch on the calling thread until a store into ROM ends it.
 */
package gcpu.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Examinable;
import gcpu.backend.assembler.Fetch;
import gcpu.backend.assembler.Lexer;
import gcpu.backend.assembler.Mif;
import gcpu.backend.assembler.ThreadCommunication;
import gcpu.backend.grammar.Statement;
import gcpu.backend.grammar.StatementList;
import gcpu.backend.grammar.RecursiveParser;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AssemblerTest {
    /**
     * Addresses: LDAA #3 at 0, LOOP at 2, STAA $4000 at 4, BNE at 7, DONE at 9; the loop stores 2,
     * then 1, then 0, and then spins on DONE.
     */
    static final String PROGRAM = "\tORG\t$0000\nCOUNT\tEQU\t3\nSTART\tLDAA\t#COUNT\nLOOP\tSUBA\t#1\n"
            + "\tSTAA\t$4000\n\tBNE\tLOOP\nDONE\tBRA\tDONE\n";

    /** Both passes, as a build runs them. */
    static Assembler assemble(String text, GCPU hardware) throws AssemblerException {
        Assembler assembler = new Assembler();
        StatementList statements = assembler.assemble(RecursiveParser.parse(Lexer.lexAssembly(text)), hardware);
        // The ORG check runs after the first pass because it needs the statement list; a program
        // without ORG fails here with its first statement's tokens.
        statements.assertOrgStart();
        for (Statement s : statements.statements) {
            s.secondPassAssembly(assembler, hardware);
        }
        return assembler;
    }

    @Test
    void programBuildsToMifWords() throws Exception {
        GCPU hardware = new GCPU();
        Assembler assembler = assemble(PROGRAM, hardware);
        // Only the ROM range is generated, so DEPTH is the $4000 words from $0000 to $3FFF.
        String rom = new Mif("test").generate(hardware, assembler, hardware.getRomStart(), hardware.getRomEnd());
        assertTrue(rom.contains("WIDTH=8;") && rom.contains("DEPTH=16384;") && rom.contains("CONTENT BEGIN"));
        // LDAA #3, SUBA #1, STAA $4000, BNE back 7 bytes to LOOP, BRA to itself
        String[] words = {"04", "03", "14", "01", "2D", "40", "00", "50", "F9", "48", "FE"};
        // Each opcode is (ordinal + 1) * 4 plus the mode slot: LDAA immediate is 4, SUBA is 20
        // ($14), STAA direct is 45 ($2D), BNE is 80 ($50) and BRA is 72 ($48); BNE's offset $F9 is
        // -7, counted from 9, just after the instruction, to reach 2.
        for (int i = 0; i < words.length; i++) {
            assertTrue(rom.contains(String.format("\t%04X : %s;", i, words[i])), "word " + i);
        }
        assertEquals(2, assembler.getAddressMapping(3));
        assertEquals(-1, assembler.getAddressMapping(1));
        assertEquals("LOOP", assembler.getMapping(2).get(0).content);

        GCPU loaded = new GCPU();
        new Mif("test").load(rom, loaded, loaded.getRomStart(), loaded.getRomEnd());
        // The MIF text loaded into a fresh machine gives back the same words, here BNE's opcode at
        // 7.
        assertEquals(0x50, loaded.load(7).toUnsignedInt());
    }

    @Test
    void errorsCarryTheirSourceTokens() {
        AssemblerException unknown = assertThrows(AssemblerException.class,
                () -> assemble("\tORG\t$0000\n\tBRA\tNOWHERE\n", new GCPU()));
        assertEquals("NOWHERE", unknown.source.get(0).content);
        assertEquals(1, unknown.source.get(0).lineNo);
        AssemblerException range = assertThrows(AssemblerException.class,
                () -> assemble("\tORG\t$0000\n\tLDAA\t#300\n", new GCPU()));
        assertEquals(1, range.source.get(0).lineNo);
        AssemblerException noOrg = assertThrows(AssemblerException.class,
                () -> assemble("\tLDAA\t#1\n", new GCPU()));
        assertEquals("LDAA", noOrg.source.get(0).content);
        // A repeated label is an error, and so is an immediate operand on STAA, since stores don't
        // allow one.
        assertThrows(AssemblerException.class, () -> assemble("\tORG\t$0000\nX1\tDB\t1\nX1\tDB\t2\n", new GCPU()));
        assertThrows(AssemblerException.class, () -> assemble("\tORG\t$0000\n\tSTAA\t#1\n", new GCPU()));
    }

    /** Records what Fetch reports, as Simulate does. */
    static class Recorder implements Examinable {
        /**
         * Breakpoint addresses and hardware exceptions arrive in one queue, which the test polls
         * with a timeout.
         */
        final BlockingQueue<Object> stops = new LinkedBlockingQueue<>();

        public void setExaminable(int address) {
            stops.add(address);
        }

        public void setApparentPC(int pc) {
        }

        public void handleHardwareException(HardwareException e) {
            stops.add(e);
        }
    }

    @Test
    void fetchStopsAtBreakpointsAndSteps() throws Exception {
        GCPU hardware = new GCPU();
        assemble(PROGRAM, hardware);
        ThreadCommunication itc = new ThreadCommunication();
        // With a breakpoint on STAA at 4, the run stops before that instruction, with A at 3 - 1 =
        // 2.
        itc.breakpoints.add(4);
        Recorder recorder = new Recorder();
        Thread thread = new Thread(new Fetch(hardware, recorder, itc));
        thread.start();
        assertEquals(4, recorder.stops.poll(5, TimeUnit.SECONDS));
        assertEquals(2, hardware.getA().toUnsignedInt());
        // A single step runs STAA and stops at the next instruction, BNE at 7.
        itc.step = true;
        itc.sem.release();
        assertEquals(7, recorder.stops.poll(5, TimeUnit.SECONDS));
        assertEquals(2, hardware.load(0x4000).toUnsignedInt());
        // With blocking off, the run goes on to the breakpoint: BNE jumps back, SUBA makes A 1,
        // and it stops at 4 again.
        itc.shouldBlock = false;
        itc.sem.release();
        assertEquals(4, recorder.stops.poll(5, TimeUnit.SECONDS));
        assertEquals(1, hardware.getA().toUnsignedInt());
        // The list is shared with the Fetch thread, so it is changed under its lock.
        synchronized (itc.breakpoints) {
            itc.breakpoints.set(0, 9);
        }
        // The loop now stores 1, counts A down to 0, stores 0, falls through BNE and stops at
        // DONE.
        itc.sem.release();
        assertEquals(9, recorder.stops.poll(5, TimeUnit.SECONDS));
        assertTrue(hardware.isZero());
        assertEquals(0, hardware.load(0x4000).toUnsignedInt());
        // The thread has to be released from its wait before it can see the kill request.
        itc.shouldKill = true;
        itc.sem.release();
        thread.join(5000);
        assertTrue(!thread.isAlive(), "killed");
    }

    @Test
    void storeIntoRomIsAHardwareException() throws Exception {
        GCPU hardware = new GCPU();
        assemble("\tORG\t$0000\n\tLDAA\t#$80\n\tSTAA\t$0100\n", hardware);
        Recorder recorder = new Recorder();
        // run returns on this thread after the fault, so the queue can be polled without waiting.
        new Fetch(hardware, recorder, new ThreadCommunication()).run();
        HardwareException e = (HardwareException) recorder.stops.poll();
        // The fault carries the ROM address $0100 that STAA targeted, and $80 has its top bit set,
        // so N holds.
        assertEquals(0x100, e.address);
        assertTrue(hardware.isNegative());
    }
}
