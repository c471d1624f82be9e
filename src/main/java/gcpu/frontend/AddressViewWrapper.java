/*
 * Wraps the memory grid in a scroll pane with a jump-to-address field and ties it to the
 * simulation lifecycle. Scrolling and the jump field both only move the grid's offSet and redraw.
 * The hardware update redraws and enables the grid, endSimulation empties and disables it, and the
 * facade-only update redraws just while hardware exists. The constructor registers this object
 * with the facade for breakpoint and number-format re-renders.
 */
package gcpu.frontend;

import gcpu.backend.assembler.Assembler;
import gcpu.simulator.HardwareExtension;
import gcpu.simulator.Simulateable;

import javafx.geometry.Insets;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

/**
 * Encapsulates AddressView into a simulation control object.
 *
 */
class AddressViewWrapper implements Simulateable, Updatable {
	private ScrollPane container;
	private ExpressionTextField addressSearch;
	private AddressView av;
	
	public AddressViewWrapper(GuiFacade facade) {
		container = new ScrollPane();
		container.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
		container.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		av = new AddressView(container, facade);
		container.setContent(av);
		container.setMaxHeight(Region.USE_COMPUTED_SIZE);
		
		addressSearch = new ExpressionTextField(facade, true);
		
		addressSearch.setOnKeyPressed(keyEvent -> {
			if(keyEvent.getCode().getCode() == KeyCode.ENTER.getCode()) {
				commitEdit(facade, facade.getSimulationHardware());
			}
		});

		container.setOnScroll(event -> {
			// Scroll by one row in the direction of the wheel movement
			if(event.getDeltaY() != 0) {
				// The sign of the delta picks the direction, and the column count minus the
				// address column is one row of words. Example: with 17 columns, scrolling up
				// subtracts 16. The double result is narrowed to int by the compound assignment.
				av.offSet -= event.getDeltaY()/Math.abs(event.getDeltaY()) * (av.getColumnCount() - 1);
			}
			av.display(facade, facade.getSimulationHardware());
		});

		container.getStylesheets().add(FrontEnd.class.getResource("invisicroll.css").toExternalForm());
		container.setStyle("-fx-background-color:transparent;");
		facade.requestRenderOnBreakpoint(this);
		facade.requestRenderOnNumberFormatChange(this);
		// The grid stays disabled until the first hardware update enables it.
		av.setDisable(true);
	}
	
	public void commitEdit(GuiFacade facade, HardwareExtension hardware) {
		// A valid expression makes its first value the top-left address, and an invalid one leaves
		// the view unchanged.
		int[] exp = addressSearch.isValidExpression(facade, true);
		if(exp != null) {
			av.offSet = exp[0];
			av.display(facade, hardware);
		}
	}
	
	public Pane getView() {
		BorderPane returnContainer = new BorderPane();
		Label context = new Label("Jump to Address: ");
		context.setGraphic(addressSearch);
		context.setContentDisplay(ContentDisplay.RIGHT);
		BorderPane centeredTop = new BorderPane();
		centeredTop.setCenter(context);
		returnContainer.setTop(centeredTop);
		returnContainer.setCenter(container);
		returnContainer.setPadding(new Insets(10, 10, 5, 10));
		return returnContainer;
	}

	@Override
	public void update(GuiFacade facade, Assembler assembler, HardwareExtension hardware) {
		av.display(facade, hardware);
		av.setDisable(false);
	}

	@Override
	public void endSimulation() {
		// offSet is kept, so the next simulation opens at the same memory position.
		av.getChildren().clear();
		av.getColumnConstraints().clear();
		av.getRowConstraints().clear();
		av.setDisable(true);
	}

	@Override
	public void update(GuiFacade facade) {
		HardwareExtension hardware = facade.getSimulationHardware();
		if(hardware != null) {
			av.display(facade, hardware);
		}
	}
}
