/*
 * Mirrors a JavaFX string property into a plain String field, so the value survives serialization
 * while the transient property is rebuilt. Every change is copied into the field and triggers a
 * save of the workspace enrichment.
 */
package gcpu.project;

import gcpu.frontend.GuiFacade;

import java.io.Serializable;

import javafx.beans.property.SimpleStringProperty;

/**
 * A serializable wrapper around a SimpleStringProperty which saves the workspace enrichment on changes.
 */
public class SerializableStringProperty implements Serializable{
    private String value;
    private transient SimpleStringProperty property;
    /**
     * Each call adds another listener, so it must run only once per property instance.
     */
    private void enablePropertyWrapper(GuiFacade facade){
        property.addListener((observable, oldValue, newValue) -> {
            value = newValue;
            facade.getWorkspace().saveEnrichment();
        });
    }
    public SerializableStringProperty(String toSet, GuiFacade facade){
        property = new SimpleStringProperty(toSet);
        value = toSet;
        enablePropertyWrapper(facade);
    }

    /** Construct the propertys after serialization
     * @param facade The facade to property load
     */
    public void load(GuiFacade facade){
        // Runs only when the property was lost through deserialization, so repeated calls do not
        // add duplicate listeners.
        if (property == null){
            property = new SimpleStringProperty(value);
            enablePropertyWrapper(facade);
        }
    }
    public SimpleStringProperty getProperty() {
        return property;
    }
}
