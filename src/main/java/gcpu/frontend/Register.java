/*
 * A tree-view leaf that keeps one register's displayed value as an int and pushes user edits back
 * into the simulation hardware. The item's string value is the register name. commitChange
 * dispatches on that name, ignoring case, to choose which hardware register to write: the Data
 * overload serves A and B, and the int overload serves X, Y and PC. setData changes only the
 * displayed copy and commitChange touches only hardware, so an edit needs both calls. render
 * formats the stored int through the facade, using isWord to pick the width.
 */
package gcpu.frontend;

import gcpu.backend.hardware.ALU;
import gcpu.backend.hardware.Data;
import gcpu.simulator.HardwareExtension;

import javafx.scene.Node;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * An implementation of a {@link TreeItem} used populate registers within the user
 * interface with cell factories.
 */
class Register extends TreeItem<String> {
    /**
     * The data value of the register.
     */
    private int data;

    /**
     * A reference to the execution context.
     */
    public GuiFacade facade;

    /**
     * A boolean flag that is true if the Register is a word register, or false otherwise.
     */
    public boolean isWord;

    /**
     * The offset of the cursor from the left side of the text.
     */
    public int offset;

    /**
     * The parent TreeView that this TreeItem is from.
     */
    public TreeView<String> parent;

    /**
     * Constructs a new Register.
     *
     * @param parent The parent for this Register.
     * @param name   The name of the register.
     * @param facade A reference to the execution context.
     * @param isWord True if the register is a word register, false otherwise.
     * @param offset The offset of the cursor from the left side of the text.
     */
    public Register(TreeView<String> parent, String name, GuiFacade facade, boolean isWord, int offset) {
        // The name becomes the item value, which the cell shows as text and which commitChange
        // compares against.
        super(name);
        this.facade = facade;
        this.isWord = isWord;
        this.offset = offset;
        this.parent = parent;
    }

    /**
     * Returns the data of the register. The data is returned as an integer.
     *
     * @return The data.
     */
    public int getData() {
        return this.data;
    }

    /**
     * Sets the data of the register. The data is stored as an integer.
     *
     * @param toSet The data to set.
     */
    public void setData(int toSet) {
        this.data = toSet;
    }

    /**
     * Returns the rendered form of the register data.
     *
     * @return The rendered form of the data.
     */

    public String render() {
        // The result depends on the facade's current number format, so the text changes when that
        // format is toggled even if data does not.
        return this.facade.formatStringPrefixed(this.data, this.isWord);
    }

    /**
     * Commits the change to the data of the register (and by extension, the data of the hardware).
     *
     * @param newValue The new validated value to apply to the registers/hardware.
     */
    public void commitChange(Data newValue, HardwareExtension hardware) {
        // Names other than A or B are ignored without notice, so calling this overload for X, Y or
        // PC writes nothing.
        if (this.getValue().equalsIgnoreCase("A")) {
            ALU.deepCopy(hardware.getA(), newValue);
        } else if (this.getValue().equalsIgnoreCase("B")) {
            ALU.deepCopy(hardware.getB(), newValue);
        }
    }

    /**
     * Commits the change to the data of the register (and by extension, the data of the hardware).
     *
     * @param newValue The new validated value to apply to the registers/hardware.
     */
    public void commitChange(int newValue, HardwareExtension hardware) {
        // Names other than X, Y or PC fall through every branch and change nothing.
        if (this.getValue().equalsIgnoreCase("X")) {
            hardware.setX(newValue);
        } else if (this.getValue().equalsIgnoreCase("Y")) {
            hardware.setY(newValue);
        } else if (this.getValue().equalsIgnoreCase("PC") && hardware.isInScope(newValue)) { // check that
            // new PC
            // value is
            // in scope; an out-of-scope PC value is dropped, and the hardware counter keeps its
            // old value.
            hardware.setProgramCounter(newValue);
            // The apparent PC and the breakpoint state move together with the hardware counter,
            // because RegisterView shows the apparent PC rather than the hardware one.
            this.facade.setApparentPC(newValue);
            this.facade.setBreakpointHit(newValue);
        }
    }

    /**
     * Returns a view of the data for the register.
     *
     * @return A view of the data for the register.
     */
    public Node getView() {
        // A fresh Text node is built on each call, so the graphic reflects the value and number
        // format at the moment the cell is updated.
        Text toReturn = new Text(this.render());
        toReturn.setFont(Font.font("Courier New", FontWeight.NORMAL, 12.0));
        return toReturn;
    }

    /**
     * The tree cell checks this at double-click time before it starts an edit.
     */
    public Boolean editable() {
        return true;
    }
}
