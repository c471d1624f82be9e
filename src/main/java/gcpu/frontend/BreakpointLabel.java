/*
 * Gutter label showing a line number with an optional dark red breakpoint circle and an
 * active-breakpoint arrow icon placed to its right. The background is light red when the line has
 * an error or is the active breakpoint, and grey otherwise. setVisible and clearVisible change
 * only the circle's visibility flag.
 */
package gcpu.frontend;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;

/**
 * This lets us see lines with breakpoints!
 */

public class BreakpointLabel extends Label {
	/**
	 * Styling constants: 5px horizontal padding, grey text, 11pt monospace, a grey background and
	 * a light red one for errors.
	 */
	private static final Insets DEFAULT_INSETS = new Insets(0.0, 5.0, 0.0, 5.0);
	private static final Paint DEFAULT_TEXT_FILL = Color.web("#666");
	private static final Font DEFAULT_FONT = Font.font("monospace", FontPosture.REGULAR, 11);
	private static final Background DEFAULT_BACKGROUND = new Background(new BackgroundFill(Color.web("#D3D3D3"), null, null));
	private static final Background ERR_BACKGROUND = new Background(new BackgroundFill(Color.web("#DE9F9F"), null, null));

	// the circle for the breakpoint
	private Circle bkpt = new Circle();

	// set the bkpt to visible
	public void setVisible() {
		bkpt.setVisible(true);
	}

	// clear the breakpoint
	public void clearVisible() {
		bkpt.setVisible(false);
	}

	/**
	 * creates the breakpointLabel
	 * 
	 * @param isRed whether the label is red
	 * @param isVisible whether or not the bkpt is set
	 * @param isActive whether this is an active bkpt or not
	 */
	public BreakpointLabel(boolean isRed, boolean isVisible, boolean isActive) {

		// setup breakpoint
		bkpt.setFill(Color.DARKRED);
		bkpt.setRadius(7);
		bkpt.setVisible(isVisible);

		setOpacity(1.0);

		setCursor(Cursor.HAND);

		// The circle and arrow stack in one pane, with the arrow drawn on top when both are
		// present.
		StackPane graphic = new StackPane();

		// only add it if it's visible
		if (isVisible)
			graphic.getChildren().add(bkpt);

		// add active bp if present
		if (isActive)
			graphic.getChildren().add(new ImageView(Icons.arrowBkpt));

		setGraphic(graphic);

		setFont(DEFAULT_FONT);

		// Active breakpoints share the error background, so a stopped line shows red even without
		// an error.
		if (!isRed && !isActive)
			setBackground(DEFAULT_BACKGROUND);
		else
			setBackground(ERR_BACKGROUND);

		setTextFill(DEFAULT_TEXT_FILL);
		setPadding(DEFAULT_INSETS);
		// The graphic sits to the right of the number, 7px away, with the pair aligned right.
		setContentDisplay(ContentDisplay.RIGHT);

		setAlignment(Pos.CENTER_RIGHT);

		setGraphicTextGap(7);

		getStyleClass().add("lineno");

		setWrapText(true);
	}

}
