/*
 * A Quartus-style memory initialization file for one address range of the GCPU: generate writes
 * the words of the hardware's memory (addresses relative to the range start, each instruction's
 * first word commented with its source) and load reads such a file back into the hardware.
 */
package gcpu.backend.assembler;

import gcpu.backend.hardware.Data;
import gcpu.backend.hardware.GCPU;

import java.util.List;
import java.util.stream.Collectors;

public class Mif {

    private final String title;

    public Mif(String title) {
        this.title = title;
    }

    /** The text of a MIF file holding the words of hw's memory from start to end. */
    public String generate(GCPU hw, Assembler assembler, int start, int end) {
        StringBuilder out = new StringBuilder();
        out.append("-- ").append(title).append('\n');
        out.append("WIDTH=").append(Data.WIDTH).append(";\n");
        // DEPTH counts both ends of the range: start 0 and end 255 give 256 words.
        out.append("DEPTH=").append(end - start + 1).append(";\n\n");
        out.append("ADDRESS_RADIX=HEX;\nDATA_RADIX=HEX;\n\nCONTENT BEGIN\n");
        // Every address from start to end is written exactly once, either on its own line or
        // inside a run, so the entries cover DEPTH words.
        int address = start;
        while (address <= end) {
            Data word = hw.load(address);
            if (word == null) {
                // An unprogrammed address, where load returns null, is merged with the consecutive
                // unprogrammed addresses after it, up to end, and the run is written as the
                // hardware's default value; with start $100 and $104 to $107 empty the entry is
                // "[0004..0007]".
                int runEnd = address;
                while (runEnd < end && hw.load(runEnd + 1) == null) {
                    runEnd++;
                }
                String value = String.format("%02X", hw.getDefaultMemoryValue());
                // A single empty address is written without brackets.
                if (runEnd == address) {
                    out.append(String.format("\t%04X : %s;\n", address - start, value));
                } else {
                    out.append(String.format("\t[%04X..%04X] : %s;\n", address - start, runEnd - start, value));
                }
                address = runEnd + 1;
                continue;
            }
            out.append(String.format("\t%04X : %s;", address - start, word.toHexString()));
            // Only addresses where the assembler recorded the start of an instruction have source
            // tokens, so operand words and DB bytes carry no comment.
            List<Token> source = assembler.getMapping(address);
            if (!source.isEmpty()) {
                out.append(" -- ").append(source.stream().map(t -> t.content).collect(Collectors.joining(" ")));
            }
            out.append('\n');
            address++;
        }
        out.append("END;\n");
        return out.toString();
    }

    /** Writes the words of a MIF file's text into hw's memory from start to end. */
    public void load(String text, GCPU hw, int start, int end) throws AssemblerException {
        String[] lines = text.split("\n", -1);
        boolean inContent = false;
        for (int lineNo = 0; lineNo < lines.length; lineNo++) {
            String line = lines[lineNo];
            // Anything after "--" is a comment, including the title line and the source text that
            // generate appends.
            int comment = line.indexOf("--");
            String entry = (comment >= 0 ? line.substring(0, comment) : line).trim();
            // The whole raw line, as one token at column 0, lets an error mark the offending line
            // in the editor.
            List<Token> source = List.of(new Token(lineNo, 0, line, Token.Type.IDENTIFIER));
            if (!inContent) {
                // Every line up to and including the one starting with CONTENT is skipped, so
                // WIDTH, DEPTH and the radix lines are never read, and addresses and values are
                // parsed as hexadecimal.
                inContent = entry.toUpperCase().startsWith("CONTENT");
                continue;
            }
            if (entry.isEmpty()) {
                continue;
            }
            if (entry.toUpperCase().startsWith("END")) {
                return;
            }
            // Semicolons are dropped, so "0004 : 3A;" splits into an address part and a value
            // part; a line with no colon or with more than one is rejected.
            String[] parts = entry.replace(";", "").split(":");
            if (parts.length != 2) {
                throw new AssemblerException("Expected 'address : value;'", source);
            }
            String addresses = parts[0].trim();
            try {
                int first;
                int last;
                if (addresses.startsWith("[") && addresses.endsWith("]")) {
                    // "[0004..0007]" gives first 4 and last 7; a single number inside the brackets
                    // makes first and last the same.
                    String[] range = addresses.substring(1, addresses.length() - 1).split("\\.\\.");
                    first = Integer.parseInt(range[0].trim(), 16);
                    last = Integer.parseInt(range[range.length - 1].trim(), 16);
                } else {
                    first = Integer.parseInt(addresses, 16);
                    last = first;
                }
                Data value = new Data(Integer.parseInt(parts[1].trim(), 16), source);
                // File addresses are relative to start, as generate writes them, so with start
                // $100 the entry 0004 lands at $104; every address of a range gets the same Data
                // value.
                for (int address = start + first; address <= start + last; address++) {
                    // An address past end stops the load with an error, and the addresses of the
                    // range that were already written stay programmed.
                    if (address > end) {
                        throw new AssemblerException("Address is outside the memory range", source);
                    }
                    hw.program(address, value);
                }
            } catch (NumberFormatException e) {
                throw new AssemblerException("Bad hexadecimal number", source);
            }
        }
        // Reaching the end of the text without an END entry is an error with no place to mark, and
        // so is text with no CONTENT line at all.
        throw new AssemblerException("Missing CONTENT BEGIN ... END;", List.of());
    }
}
