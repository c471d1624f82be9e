/*
 * Edits the expression column of a WatchView table and, on commit, evaluates the expression to
 * fill the row's value and memory columns. startEdit swaps in a TextField and commits on Enter or
 * on focus loss. commitEdit also deletes rows whose text was cleared and keeps a blank row at the
 * end of the list for new entries.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;
import gcpu.simulator.HardwareExtension;

import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

class ExpressionCell extends TableCell<WatchData, String> {
    private GuiFacade facade;

    public ExpressionCell(GuiFacade facade) {
        this.facade = facade;
    }

    public void commitEdit(TextField ref) {
        WatchData row = getTableRow().getItem();
        // There is nothing to commit when the cell has no row item or no edit field.
        if (row == null || ref == null) {
            return;
        }
        // Clearing the text removes the row unless it is the last one, which stays as the blank
        // entry row; with 3 rows, clearing row 0 or 1 removes it, while clearing row 2 keeps it.
        if (ref.getText().isEmpty()) {
            if (this.getIndex() < ((WatchView) this.getTableView()).rows.size() - 1) {
                ((WatchView) this.getTableView()).rows.remove(this.getTableRow().getItem());
                setGraphic(null);
                return;
            }
        }
        row.expressionProperty().set(ref.getText());



        try {
            // Values are computed only at a breakpoint; otherwise the value and memory columns
            // keep their previous text.
            if (facade.isAtBreakpoint()) {
                int res = row.facade.evaluateExpression(ref.getText());
                row.valueProperty().set(row.facade.formatStringPrefixed(res, true));

                HardwareExtension hardware = row.facade.getSimulationHardware();
                if (hardware != null) {
                    // Memory is shown only for an address within the hardware's scope; a null load
                    // shows the default memory value, and an out-of-scope address or missing
                    // hardware leaves the column blank.
                    if (hardware.isInScope(res)) {
                        Data fetched = hardware.secureLoad(res);

                        if (fetched == null) {
                            row.memoryProperty().set(row.facade.formatStringPrefixed(hardware.getDefaultMemoryValue(), false));
                        } else {
                            row.memoryProperty().set(row.facade.formatStringPrefixed(fetched.toSignedInt(), false));
                        }
                    } else {
                        row.memoryProperty().set("");
                    }
                } else {
                    row.memoryProperty().set("");
                }
            }
        } catch (AssemblerException e) {
            // A failed evaluation blanks both columns.
            row.memoryProperty().set("");
            row.valueProperty().set("");
        }


        setGraphic(null);
        this.updateItem(row.expressionProperty().get(), false);
        // Committing an expression on the last row appends a fresh blank row, so the table always
        // ends with one to type into.
        if (!ref.getText().isEmpty() && this.getTableRow().getIndex() == ((WatchView) this.getTableView()).rows.size() - 1) {
            ((WatchView) this.getTableView()).rows.add(new WatchData(this.getTableRow().getItem().facade));
        }
    }

    public void startEdit() {
        if (this.getTableRow() != null && this.getTableRow().getItem() != null) {
            setText(null);
            TextField editContents = new TextField(this.getTableRow().getItem().expressionProperty().get());
            editContents.prefWidthProperty().bind(this.getTableRow().widthProperty());
            this.setGraphic(editContents);
            // Every focus change flips the value, so this fires exactly when the field loses
            // focus.
            editContents.focusedProperty().addListener((observable, oldValue, newValue) -> {
                if (!newValue || oldValue) {
                    this.commitEdit(editContents);
                }
            });
            editContents.setOnKeyPressed(event -> {
                if (event.getCode().getCode() == KeyCode.ENTER.getCode()) {
                    this.commitEdit(editContents);
                }
            });
        }
    }


    /**
     * Updates the item associated with this cell.
     * <p>
     * Cells in a TableView are reused, so this method must set the content of this cell. Not doing this means
     * that the cell content created on one row will remain when it is reused for a different row.
     *
     * @param item  The expression text this cell is to show.
     * @param empty Whether this cell is used to render an empty row.
     */
    @Override
    public void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (!empty) {
            this.setText(item);
        } else {
            this.setText(null);
            this.setGraphic(null);
        }
    }
}
