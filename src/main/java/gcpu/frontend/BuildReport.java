/*
 * Scrolling log of build output where plain messages and bold dark red errors are appended as Text
 * nodes to a padded VBox inside a ScrollPane. The two lists keep each kind apart so
 * updateFontSizes can re-apply the facade's current build report size with the right weight. clear
 * empties both lists and the view together, and adding an error also sounds the system beep.
 */
package gcpu.frontend;

import gcpu.contracts.BuildReportInterface;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * the build report.
 * 
 * It is contained as a single monospace font into a report.
 */

public class BuildReport implements BuildReportInterface {

	// the contents for this
	private VBox contents;

	// the actual view
	private ScrollPane view;

	// the facade for the parent gui
	private GuiFacade facade;

	// the errors
	private List<Text> errors;

	// basic messages
	private List<Text> messages;

	public BuildReport(GuiFacade facade) {
		this.facade = facade;

		errors = new ArrayList<>();
		messages = new ArrayList<>();

		contents = new VBox();
		view = new ScrollPane(contents);

		contents.setPadding(new Insets(10, 10, 10, 10));
	}

	@Override
	public void addMessage(String messageContent) {
		Text message = new Text(messageContent);
		message.setFont(Font.font("Courier New", FontWeight.NORMAL, facade.getBuildReportFontSize()));
		messages.add(message);
		contents.getChildren().add(message);

		// Scrolling is posted two UI-thread turns later, giving layout a chance to add the new
		// Text's height before vvalue 1.0 pins the view to the bottom.
		Platform.runLater(() -> Platform.runLater(() -> view.setVvalue(1.0)));
	}

	@Override
	public void addError(String message) {
		Text error = new Text(message);
		error.setFill(Color.DARKRED);
		error.setFont(Font.font("Courier New", FontWeight.BOLD, facade.getBuildReportFontSize()));
		errors.add(error);
		contents.getChildren().add(error);

		// Audible cue for every error line added.
		Toolkit.getDefaultToolkit().beep();

		Platform.runLater(() -> Platform.runLater(() -> view.setVvalue(1.0)));
	}

	/**
	 * get the scrollpane to display within the gui
	 * 
	 * @return the scroll pane to display
	 */
	public ScrollPane getView() {
		return view;
	}

	/**
	 * updates all the fonts already present in the BuildReport
	 */
	public void updateFontSizes() {

		// Messages keep normal weight and errors bold, matching how each was created.
		for (Text t : messages)
			t.setFont(Font.font("Courier New", FontWeight.NORMAL, facade.getBuildReportFontSize()));

		for (Text t : errors)
			t.setFont(Font.font("Courier New", FontWeight.BOLD, facade.getBuildReportFontSize()));
	}

	// remove the currently generated content.
	@Override
	public void clear() {
		// The lists and the view's children are cleared together, so updateFontSizes only touches
		// nodes still shown.
		errors.clear();
		messages.clear();
		contents.getChildren().clear();

	}
}
