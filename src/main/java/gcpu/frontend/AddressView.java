/*
 * Lays out simulated memory as a grid. Column 0 shows each row's start address and the other
 * columns show consecutive word values, starting at offSet and wrapping around the RAM size.
 * display rebuilds the whole grid from the facade's hardware on every resize or caller request.
 * Double-clicking a cell swaps in an expression field, and commitEdit writes its value back to
 * memory and refreshes the simulation views.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;
import gcpu.simulator.HardwareExtension;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

/**
 * Generates the spreadsheet that displays memory contents.
 *
 */
public class AddressView extends GridPane {
	/**
	 * Address of the top-left data cell; callers change it and then call display. It may be
	 * negative or past the end of RAM because display wraps it with floorMod.
	 */
	public int offSet = 0;
	/**
	 * Pixel sizes used both to decide how many rows and columns fit and as the column and row
	 * constraints.
	 */
	private static int cellWidth = 30;
	private static int cellHeight = 20;
	
	/**
	 * Min and max size are both bound to the scroll pane, so the grid always fills the viewport
	 * and any resize redraws it. Hardware is fetched at each redraw, so nothing is drawn while
	 * there is no simulation.
	 */
	public AddressView(ScrollPane parent, GuiFacade facade) {
		this.maxWidthProperty().bind(parent.widthProperty());
		this.maxHeightProperty().bind(parent.heightProperty());
		this.minWidthProperty().bind(parent.widthProperty());
		this.minHeightProperty().bind(parent.heightProperty());
		heightProperty().addListener((observable, oldValue, newValue) -> this.display(facade, facade.getSimulationHardware()));
		widthProperty().addListener(event -> {
			this.display(facade, facade.getSimulationHardware());
		});
		setBorder(Border.EMPTY);
		setPadding(new Insets(5, 5, 0, 0));
	}
	
	/**
	 * A null result means the text did not parse, so memory and the cell text stay unchanged. If
	 * setMemory throws, the cell is blanked. Either way the views are refreshed.
	 */
	public void commitEdit(ExpressionTextField field, Text textRef, GuiFacade facade, int address) {
		int[] exp = field.isValidExpression(facade, false);
		if(exp != null) {
			try {
				facade.setMemory(address, new Data(exp[0], new ArrayList<>()));
				textRef.setText(facade.formatStringPrefixed(exp[0], false));
				facade.kickOffUpdateSimulationViews();
			} catch(AssemblerException e) {
				textRef.setText("");
				facade.kickOffUpdateSimulationViews();
			}
		}
	}
	
	public void display(GuiFacade facade, HardwareExtension hardware) {
		if(hardware == null) {
			return;
		}
		
		double width = this.getWidth() - 55; //Inset: 5, Divider Inset in Column 0: 5, CellWidth * 1.5
		         
		double height = this.getHeight() - 10; // Inset: 5
		
		// numCols includes the address column, so the cap of 17 allows at most 16 data cells.
		// Example: width 545 leaves 490, 490.005/30 gives 16 columns, which is 15 data cells.
		// Height 170 leaves 160, giving the 8-row maximum.
		int numCols = Math.min(17, (int)((width + 0.005)/cellWidth));
		int numRows = Math.min(8, (int)((height + 0.005)/cellHeight));
																													
		// Each call rebuilds the grid from nothing, so old cells and constraints must go first.
		this.getChildren().clear();
		this.getColumnConstraints().clear();
		this.getRowConstraints().clear();
		this.setAlignment(Pos.CENTER);

		for(int i = 0; i < numRows; i++) {
			getRowConstraints().add(new RowConstraints(cellHeight));
			// Column constraints are added only while building row 0, so each column gets exactly
			// one.
			if(i == 0) { getColumnConstraints().add(new ColumnConstraints(cellWidth + 15)); }
			// Each row holds numCols-1 words. Example: numCols 17, ramEnd 255, offSet 0 gives row
			// 2 starting at 32. An offSet of -16 makes row 0 start at 240.
			int address = Math.floorMod((numCols - 1)*i + offSet, (1 + hardware.getRamEnd()));

			Text addressText = new Text(facade.formatStringPrefixed(address, true));
			TextFlow addressContainer = new TextFlow(); 
			addressContainer.setTextAlignment(TextAlignment.RIGHT);
			addressContainer.setPadding(new Insets(0,5,0,0));
			addressContainer.setBorder(new Border(new BorderStroke(Color.DARKGRAY,
			        BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0,2,0,0))));
			addressText.setFill(Color.DARKGRAY);
			addressText.setFont(Font.font("Courier New", FontWeight.BLACK, 12));
			addressContainer.getChildren().add(addressText);
			this.add(addressContainer, 0, i);
			
			for(int column = 1; column < numCols; column++) {
				if(i == 0) {
					if(column == 1) {getColumnConstraints().add(new ColumnConstraints(cellWidth + 3));}
					else {getColumnConstraints().add(new ColumnConstraints(cellWidth));}
				}

				TextFlow container = new TextFlow();
				// Wrapping per cell lets a row that crosses the end of RAM continue at address 0.
				int cellAddress = Math.floorMod(address + (column - 1), 1 + hardware.getRamEnd());
				Text textRef;
				Data fetched = hardware.secureLoad(cellAddress);
				// A null load shows the hardware's default memory value instead of an empty cell.
				if(fetched == null) {
					textRef = new Text(facade.formatStringPrefixed(hardware.getDefaultMemoryValue(), false));
				} else {
					textRef = new Text(facade.formatStringPrefixed(fetched.toSignedInt(), false));
				}

				container.setTextAlignment(TextAlignment.CENTER);
				textRef.setFont(Font.font("Courier New", FontWeight.NORMAL, 12));
				container.getChildren().add(textRef);
				// Effectively final copies let the lambdas put the edit field, and later the cell,
				// back at the same grid position.
				int finalColumn = column;
				int finalRow = i;
				container.setOnMouseClicked(mouseEvent -> {
					if(mouseEvent.getClickCount() >= 2) {
						this.getChildren().removeAll(container);
						ExpressionTextField toUse = new ExpressionTextField(facade, false);
						toUse.setMinWidth(40.0);
						toUse.setFont(Font.font("Courier New", FontWeight.NORMAL, 12));
						toUse.setAlignment(Pos.CENTER);
						toUse.setTranslateY(-4);
						toUse.setTranslateX(-4);
						toUse.setText(textRef.getText());
						// A focus change always flips the value, so this fires only when focus is
						// lost.
						toUse.focusedProperty().addListener((observable, oldValue, newValue) -> {
							if(!newValue || oldValue) {
								commitEdit(toUse, textRef, facade, cellAddress);
								this.getChildren().removeAll(toUse);
								// Removing the cell before re-adding keeps it from being added
								// twice if both Enter and focus loss commit the same edit.
								this.getChildren().removeAll(container);
								this.add(container, finalColumn, finalRow);
							}
						});

						toUse.setOnKeyPressed(keyEvent -> {
							if(keyEvent.getCode().getCode() == KeyCode.ENTER.getCode()) {
								commitEdit(toUse, textRef, facade, cellAddress);
								this.getChildren().removeAll(toUse);
								this.getChildren().removeAll(container);
								this.add(container, finalColumn, finalRow);
							}
						});

						this.add(toUse, finalColumn, finalRow);
					}
				});

				this.add(container, column, i);
			}
		}
	}
}
