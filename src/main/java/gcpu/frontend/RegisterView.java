/*
 * Builds a tree of six registers in three groups under a hidden root and keeps it in step with the
 * simulator. The constructor registers this view with the facade for both breakpoint and
 * number-format notifications. The three-argument update copies A, B, X, Y and the apparent
 * program counter into the Register items, then refreshes and enables the tree. The one-argument
 * update only refreshes, so values re-render in the new format. endSimulation disables the tree,
 * and edits flow back to hardware through the TextFieldTreeCellImpl cells installed as the cell
 * factory.
 */
package gcpu.frontend;

import gcpu.backend.assembler.Assembler;
import gcpu.simulator.HardwareExtension;
import gcpu.simulator.Simulateable;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

/**
 * A view of the registers. The registers are user-modifiable after a simulation has started but has not finished.
 */
public class RegisterView implements Simulateable, Updatable {
    /**
     * A component that holds the register hierarchy.
     */
    private TreeView<String> view = new TreeView<String>();

    /**
     * The Accumulator 'A' register of the GCPU.
     */
    private Register A;

    /**
     * The Accumulator 'B' register of the GCPU.
     */
    private Register B;

    /**
     * The 'X' Index registers of the GCPU.
     */
    private Register X;

    /**
     * The 'Y' Index registers of the GCPU.
     */
    private Register Y;

    /**
     * The Program Counter of the GCPU.
     */
    private Register PC;

    /**
     * The Condition Code Register of the GCPU.
     */
    private Register CCR;

    /**
     * Constructs a new register view.
     *
     * @param facade A reference to the execution context.
     */
    public RegisterView(GuiFacade facade) {
        // Initialize the containing registers
        TreeItem<String> root = new TreeItem<String>();

        // Create the GPRegisters Node
        TreeItem<String> generalRegisters = new TreeItem<String>("General Purpose Registers");
        // A and B are byte-width (isWord false). The last argument is the gap between name and
        // value: 55 for one-letter names, 47 for PC and 40 for CCR, so that values start at about
        // the same column.
        A = new Register(this.view, "A", facade, false, 55);
        B = new Register(this.view, "B", facade, false, 55);
        generalRegisters.getChildren().addAll(A, B);

        // Create the Index Registers Node
        TreeItem<String> indexRegisters = new TreeItem<String>("Index Registers");
        X = new Register(this.view, "X", facade, true, 55);
        Y = new Register(this.view, "Y", facade, true, 55);
        indexRegisters.getChildren().addAll(X, Y);

        // Create the Special Registers Node
        TreeItem<String> specialRegisters = new TreeItem<String>("Special Purpose Registers");
        PC = new Register(this.view, "PC", facade, true, 47);
        // CCR receives A as an extra argument, and update never calls setData on it.
        CCR = new CCR(A, this.view, "CCR", facade, false, 40);
        specialRegisters.getChildren().addAll(PC, CCR);

        // Add root children
        root.getChildren().addAll(generalRegisters, indexRegisters, specialRegisters);

        // Every cell comes from this factory, so the cast to Register in TextFieldTreeCellImpl
        // holds only for leaf items; group headers are plain TreeItems.
        this.view.setCellFactory(new Callback<TreeView<String>, TreeCell<String>>() {
            @Override
            public TreeCell<String> call(TreeView<String> p) {
                return new TextFieldTreeCellImpl(); // custom implementation
                // provides
                // editing capabilities
            }
        });
        // With the root hidden, the three group items appear as the top-level rows.
        this.view.setShowRoot(false); // hide root node
        this.view.setRoot(root);

        // Register the register view to update on breakpoints and changes in render format.
        facade.requestRenderOnBreakpoint(this);
        facade.requestRenderOnNumberFormatChange(this);
    }

    @SuppressWarnings("rawtypes")
    public TreeView getView() {
        return this.view;
    }

    @Override
    public void update(GuiFacade facade, Assembler assembler, HardwareExtension hardware) {
        // A and B come from Data objects converted with toSignedInt, while X and Y are read as
        // plain ints.
        this.A.setData(hardware.getA().toSignedInt());
        this.B.setData(hardware.getB().toSignedInt());
        this.X.setData(hardware.getX());
        this.Y.setData(hardware.getY());
        // PC shows the facade's apparent program counter, which is the value Register.commitChange
        // updates alongside the hardware counter.
        this.PC.setData(facade.getApparentProgramCounter());
        // setData does not notify the TreeView, so without this refresh the cells would keep their
        // old graphics.
        this.view.refresh();
        // This re-enables editing after endSimulation disabled the tree.
        this.view.setDisable(false);
    }

    @Override
    public void endSimulation() {
        this.view.setDisable(true);
    }

    @Override
    public void update(GuiFacade facade) {
        // Data is unchanged here; the refresh makes each cell call render again with the new
        // number format.
        this.view.refresh();
    }
}
