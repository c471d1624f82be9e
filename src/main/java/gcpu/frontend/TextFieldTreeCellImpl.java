package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;

import java.util.ArrayList;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TreeCell;
import javafx.scene.input.KeyCode;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * A custom cell for a TreeView.
 */
class TextFieldTreeCellImpl extends TreeCell<String> {
    /**
     * The content of the text field after committing an edit operation.
     */
    private ExpressionTextField editConents;

    /**
     * A boolean flag that stores the result of the user double clicking to initiate an edit.
     */
    private boolean activeEdit;

    /**
     * Constructs a new, empty text field tree cell.
     */
    public TextFieldTreeCellImpl() {
    }

    /**
     * Commits the edits to the data of the register (and by extension, the data of the hardware). Invalid expressions
     * are ignored.
     *
     * @param ref A reference to the text field that originated the edit.
     * @throws RuntimeException When the register data cannot be constructed.
     */
    public void commitEdit(ExpressionTextField ref) {
        this.activeEdit = false;
        Register active = (Register) this.getTreeItem();
        if (active != null && ref != null) {
            int[] exp = ref.isValidExpression(active.facade, active.isWord); // invalid expressions are denoted by null
            // returns
            if (exp != null) {
                if (active.isWord) {
                    active.commitChange(exp[0], active.facade.getSimulationHardware());
                } else {
                    try {
                        active.commitChange(new Data(exp[0], new ArrayList<>()),
                                active.facade.getSimulationHardware());
                    } catch (AssemblerException e) {
                        throw new RuntimeException(e);
                    }
                }

                active.setData(exp[0]);
                active.facade.kickOffUpdateSimulationViews();
            }

            active.parent.refresh(); // used to update changes to register
            // values within the GUI tree (in both the
            // up-cast Register, and down-cast CCR
            // forms)
            this.editConents = null;
        }
    }

    /**
     * When a double-click is registered on a cell, the cell enters 'editing' mode, and a
     * {@link ExpressionTextField text field} appears.
     */
    public void startEdit() {
        Register active = (Register) this.getTreeItem();
        if (active != null) {
            if (active.facade.isAtBreakpoint()) {
                this.activeEdit = true;
                if (this.editConents == null) {
                    this.editConents = new ExpressionTextField(active.facade, active.isWord);
                    this.editConents.setText(active.render());
                    this.editConents.setPrefColumnCount(5);

                    // Initialize the listeners
                    this.editConents.focusedProperty().addListener((evt, old, newV) -> {
                        if (!newV || old) { // focus is lost
                            commitEdit(this.editConents);
                        }
                    });

                    this.editConents.setOnKeyPressed(KE -> {
                        if (KE.getCode().getCode() == KeyCode.ENTER.getCode()) {
                            commitEdit(this.editConents);
                        }
                    });
                }

                this.setGraphic(this.editConents);
            }
        }
    }

    @Override
    public void updateItem(String item, boolean empty) {
        // set the font
        if (this.getTreeItem() != null && this.getTreeItem().isLeaf()) {
            this.setFont(Font.font("Courier New", FontWeight.NORMAL, 12.0));
        } else {
            this.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.NORMAL, 12.0));
        }

        // continue
        super.updateItem(item, empty);
        if (this.getTreeItem() != null) {
            if (!this.activeEdit && this.getTreeItem().isLeaf()) { // leaf
                Register active = (Register) this.getTreeItem();
                this.setGraphicTextGap(active.offset);
                this.setContentDisplay(ContentDisplay.RIGHT); // keep leftness for text
                this.setOnMouseClicked(ME -> {
                    if (ME.getClickCount() >= 2 && this.getTreeItem().isLeaf() &&
                            ((Register) this.getTreeItem()).editable()) { // double-click starts an edit
                        startEdit();
                    }
                });
                this.setGraphic(active.getView());
            }
            this.setText(item);
        } else {
            this.setText(null);
            this.setGraphic(null);
            this.setOnMouseClicked(null);
        }
    }
}
