/*
 * A three-column table over WatchData rows. Each column is bound by PropertyValueFactory, which
 * locates expressionProperty, valueProperty and memoryProperty on every row by name. Editing is
 * enabled on the table, and ExpressionCell supplies the cells of the Expression column. Sorting is
 * off in every column, so the rows stay in list order.
 */
package gcpu.frontend;

import javafx.collections.ObservableList;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.util.Callback;

/**
 * A {@link TableView} that is filled with watch data.
 */
public class WatchView extends TableView<WatchData> {
    /**
     * This list is package-visible because WatchViewWrapper iterates it to update each row.
     */
    ObservableList<WatchData> rows;

    /**
     * Constructs the {@code TableView} with the given rows.
     */
    public WatchView(ObservableList<WatchData> rows, GuiFacade facade) {
        // Set the table data
        this.rows = rows;

        // Create the columns
        TableColumn<WatchData, String> expressionCol = new TableColumn<WatchData, String>("Expression");
        expressionCol.setCellFactory(new Callback<TableColumn<WatchData, String>, TableCell<WatchData, String>>() {
            @Override
            public TableCell<WatchData, String> call(TableColumn<WatchData, String> param) {
                // Each cell gets the facade, which it needs to work with expressions.
                return new ExpressionCell(facade);
            }
        });
        // A call such as expressionProperty() binds the cell to the row's live property, so
        // changes show without a refresh.
        expressionCol.setCellValueFactory(new PropertyValueFactory<>("expression"));
        expressionCol.setSortable(false);

        TableColumn<WatchData, Integer> valueCol = new TableColumn<WatchData, Integer>("Value");
        valueCol.setCellValueFactory(new PropertyValueFactory<>("value"));
        valueCol.setSortable(false);

        TableColumn<WatchData, Integer> memoryCol = new TableColumn<WatchData, Integer>("Memory");
        memoryCol.setCellValueFactory(new PropertyValueFactory<>("memory"));
        memoryCol.setSortable(false);

        // Configure the table
        this.setColumnResizePolicy(UNCONSTRAINED_RESIZE_POLICY);
        this.getColumns().add(expressionCol);
        this.getColumns().add(valueCol);
        this.getColumns().add(memoryCol);
        this.setEditable(true);

        // The table shows the given list itself, so additions and removals in it appear in the
        // table.
        this.setItems(rows);
    }
}
