/*
 * Pairs breakpoint line numbers with a file path for serialization; the list is stored as given.
 */
package gcpu.project;

import java.io.Serializable;
import java.util.List;

/**
 * Object wrapper that represents a visual break point in the GUI.
 */
class VisualBreakpoint implements Serializable{
	List<Integer> lines;
	String filePath;
	
	public VisualBreakpoint(List<Integer> lines, String filePath) {
		this.lines = lines;
		this.filePath = filePath;
	}

}
