/*
 * Stores the workspace's watch points for serialization. The facade is transient and is reattached
 * to the list and to each WatchData through load.
 */
package gcpu.project;

import gcpu.frontend.Dialogs;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.Main;
import gcpu.frontend.WatchData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * A class encapsulating some user-specific settings in the current workspace
 */
public class WorkspaceEnrichment implements Serializable{
    private List<WatchData> watchPoints;
    private transient GuiFacade facade;

    /**
     * A new workspace starts with one WatchData entry.
     */
    public WorkspaceEnrichment(GuiFacade facade){
        this.facade = facade;
        watchPoints = new ArrayList<>();
        watchPoints.add(new WatchData(facade));
    }

    public void load(GuiFacade facade){
        this.facade = facade;
        for (WatchData watchD : watchPoints){
          watchD.loadFacade(facade);
        }
    }

    /**
     * Each call returns a new observable copy with its own listener. Any change copies the whole
     * list back into watchPoints and saves it through the facade's workspace.
     */
    public ObservableList getWatchData(){
        ObservableList<WatchData> toReturn = FXCollections.observableArrayList(watchPoints);
        toReturn.addListener((ListChangeListener.Change<? extends WatchData> c) -> {
                watchPoints.clear();
                watchPoints.addAll(toReturn);
                facade.getWorkspace().saveEnrichment();
        });
        return toReturn;
    }
    /**
     * Overwrites the OS-specific enrichment file; IO errors are shown and printed, not rethrown.
     */
    public void save() {
        try (FileOutputStream fileOut = new FileOutputStream(Main.ACTIVE_OS.getEnrichmentFile());
                ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(this);
        } catch (IOException i) {
            Dialogs.handleException(i);
            i.printStackTrace();
        }
    }
}
