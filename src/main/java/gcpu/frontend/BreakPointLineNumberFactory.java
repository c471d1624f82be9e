/*
 * Builds the gutter node shown beside each paragraph of an AssemblerCodeEditor: a right-aligned
 * line number padded to the digit count of the line total, plus breakpoint markers. The number
 * follows the live paragraph count held in nParagraphs. Clicking a number toggles the paragraph's
 * "bkpt" style when the line carries keyword or active-breakpoint styling, restyles that line and
 * tells the editor to report the change.
 */
package gcpu.frontend;

import java.util.Collection;
import java.util.HashSet;
import java.util.function.IntFunction;

import javafx.scene.Node;

import org.fxmisc.richtext.model.Paragraph;
import org.fxmisc.richtext.model.StyleSpan;
import org.reactfx.collection.LiveList;
import org.reactfx.value.Val;

public class BreakPointLineNumberFactory<PS> implements IntFunction<Node> {
	private final Val<Integer> nParagraphs;
	private final IntFunction<String> format;
	private AssemblerCodeEditor area;

	public static IntFunction<Node> get(AssemblerCodeEditor area) {
		return get(area, digits -> "%1$" + digits + "s");
	}

	public static <PS> IntFunction<Node> get(AssemblerCodeEditor area, IntFunction<String> format) {
		return new BreakPointLineNumberFactory<PS>(area, format);
	}

	private BreakPointLineNumberFactory(AssemblerCodeEditor area, IntFunction<String> format) {
		this.area = area;
		nParagraphs = LiveList.sizeOf(area.getParagraphs());
		this.format = format;
	}

	@Override
	public Node apply(int idx) {

		// Bound to the live paragraph count, so the padding widens as the file gains another
		// digit's worth of lines.
		Val<String> formatted = nParagraphs.map(n -> format(idx + 1, n));
		Paragraph<Collection<String>, String, Collection<String>> pre = area.getParagraphs().get(idx);

		boolean hasError = false;
		boolean bkpt = area.isActiveBreakPoint(idx);

		// The label background turns red when any span on the line carries "error" or when this
		// line is an active breakpoint.
		for (StyleSpan<Collection<String>> s : pre.getStyleSpans()) {
			if (s.getStyle().contains("error") || bkpt) {
				hasError = true;
				break;
			}
		}

		BreakpointLabel lineNo = new BreakpointLabel(hasError, pre.getParagraphStyle().contains("bkpt"),
				bkpt);
		lineNo.textProperty().bind(formatted.conditionOnShowing(lineNo));

		// now add breakpoint option
		lineNo.setOnMouseClicked(ME -> {

			// need to ensure that all changes are handled even for "extra long lines"
			area.scheduleHints();

			// determine if we can support breakpoints at this point
			// this requires at least one active keyword
			Paragraph<Collection<String>, String, Collection<String>> ofInterest = area.getParagraphs().get(idx);
			boolean verified = false;

			// A breakpoint can only be turned on for a line whose spans include "keyword" or
			// "activeBkpt"; a line without them is always switched off.
			for (StyleSpan<Collection<String>> s : ofInterest.getStyleSpans()) {

				Collection<String> styleSet = s.getStyle();
				if (styleSet.contains("keyword") || styleSet.contains("activeBkpt")) {
					verified = true;
					break;
				}
			}

			// toggle each line number on and off
			HashSet<String> style = new HashSet<>(ofInterest.getParagraphStyle());

			// turn it off
			if (!verified || style.contains("bkpt")) {

				style.remove("bkpt");

				area.setParagraphStyle(idx, style);
				lineNo.clearVisible();

				area.doHighlighting(idx);

			}

			else if (verified) {

				style.add("bkpt");

				area.setParagraphStyle(idx, style);
				lineNo.setVisible();

				area.doHighlighting(idx);
			}

			// also update breakpoint
			area.registerBreakpoint();
		});

		return lineNo;
	}

	private String format(int x, int max) {
		// log10 gives one less than the digit count: 99 gives 1.99..., floor 1, so 2 digits.
		int digits = (int) Math.floor(Math.log10(max)) + 1;
		return String.format(format.apply(digits), x);
	}
}
