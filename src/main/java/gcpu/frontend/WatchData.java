/*
 * One row of the watch table: a user expression, its evaluated value, and the memory contents at
 * that address, each held as a string property that the table binds to. Only the expression
 * survives serialization. value, memory and facade are transient, so after deserializing,
 * loadFacade must run before update, clear or the property getters are used, or those fields are
 * null. update recomputes both strings through the facade when at a breakpoint and blanks them
 * otherwise.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;
import gcpu.project.SerializableStringProperty;
import gcpu.simulator.HardwareExtension;

import java.io.Serializable;

import javafx.beans.property.SimpleStringProperty;

/**
 * A wrapper for the expression, value, and memory properties.
 */
public class WatchData implements Serializable {
    /**
     * A reference to the expression property.
     */
    private final SerializableStringProperty expression;

    /**
     * A reference to the current value of the watch expression.
     */
    private transient SimpleStringProperty value;

    /**
     * A reference to the current memory value of the watch expression.
     */
    private transient SimpleStringProperty memory;

    /**
     * A reference to the execution context.
     */
    public transient GuiFacade facade;

    /**
     * Contructs a new, empty {@code WatchData} instance.
     */
    public WatchData(GuiFacade facade) {
        this.expression = new SerializableStringProperty("", facade);
        this.value = new SimpleStringProperty("");
        this.memory = new SimpleStringProperty("");
        this.facade = facade;
    }

    /**
     * Loads a facade and de-serializes the {@link SerializableStringProperty}.
     *
     * @param facade The facade to load.
     */
    public void loadFacade(GuiFacade facade) {
        this.facade = facade;
        // The expression property needs the facade restored after deserialization, just as the
        // constructor passes it in.
        this.expression.load(facade);
        // Transient properties start blank; the next update fills them.
        this.value = new SimpleStringProperty("");
        this.memory = new SimpleStringProperty("");
    }

    /**
     * Updates the expression value and the memory location of this watch item.
     */
    public void update() {
        // The isEmpty binding treats null as empty, so the length call after it never sees null.
        // Evaluation runs only for a non-empty expression while at a breakpoint.
        if (facade.isAtBreakpoint() && !this.expression.getProperty().isEmpty().get() &&
                this.expression.getProperty().getValue().length() > 0) {
            try {
                // Set the expression value
                int eValue = facade.evaluateExpression(this.expression.getProperty().get());
                // The expression result is formatted as a word (isWord true), while the memory
                // contents below are formatted with isWord false.
                this.value.set(this.facade.formatStringPrefixed(eValue, true));

                // Set the memory value only if the hardware and value is in scope
                HardwareExtension hardware = this.facade.getSimulationHardware();
                // Memory is read only when hardware exists and the address is in scope. In any
                // other case the column is blank.
                if (hardware != null && hardware.isInScope(eValue)) {
                    Data val = hardware.secureLoad(eValue); // load
                    // the value from hardware
                    if (val != null) {
                        this.memory.set(this.facade.formatStringPrefixed(val.toSignedInt(), false));
                    } else {
                        // When secureLoad returns null, the hardware's default memory value is
                        // shown instead.
                        this.memory.set(this.facade.formatStringPrefixed(
                                hardware.getDefaultMemoryValue(), false));
                    }
                } else {
                    this.memory.set("");
                }
            } catch (AssemblerException e) {
                // An expression that fails to evaluate or load blanks both columns rather than
                // showing an error.
                this.value.set("");
                this.memory.set("");
            }
        } else {
            this.value.set("");
            this.memory.set("");
        }
    }

    /**
     * Returns the expression property.
     */
    public SimpleStringProperty expressionProperty() {
        // Returns the live property inside the serializable wrapper, so table edits change the
        // saved expression.
        return this.expression.getProperty();
    }

    /**
     * Returns the value property of the expression.
     */
    public SimpleStringProperty valueProperty() {
        return this.value;
    }

    /**
     * Returns the memory property of the expression.
     */
    public SimpleStringProperty memoryProperty() {
        return this.memory;
    }

    /**
     * Clears the memory and value fields.
     */
    public void clear() {
        this.memory.set("");
        this.value.set("");
    }
}
