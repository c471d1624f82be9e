/*
 * The editor area: tab groups side by side, split by "Add Workspace Divider". It knows which
 * editor has the focus and keeps the workspace enrichment (the watch expressions).
 */
package gcpu.frontend;

import gcpu.contracts.WorkspaceInterface;
import gcpu.project.CodeFile;
import gcpu.project.Settings;
import gcpu.project.WorkspaceEnrichment;

import java.util.ArrayList;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;

public class Workspace extends SplitPane implements WorkspaceInterface {
    private final GuiFacade facade;
    private final WorkspaceEnrichment enrichment;
    private AssemblerCodeEditor activeEditor;

    public Workspace(GuiFacade facade) {
        this.facade = facade;
        this.enrichment = Settings.loadEnrichment(facade);
        addGroup(facade);
        buildWelcome(facade);
    }

    public ObservableList getWatchData() {
        return enrichment.getWatchData();
    }

    public void saveEnrichment() {
        enrichment.save();
    }

    private TabGroup firstGroup() {
        return (TabGroup) getItems().get(0);
    }

    /** Shows the welcome page in the first group unless it is there. */
    public void buildWelcome(GuiFacade facade) {
        for (Tab t : firstGroup().getTabs()) {
            if (t instanceof WelcomePanel) {
                return;
            }
        }
        firstGroup().addTab(new WelcomePanel(firstGroup()));
    }

    /** Opens the file in the first group, or shows its tab if it is open. */
    public TabGroup addFile(CodeFile file, GuiFacade facade) {
        TabGroup group = containsCodeFile(file);
        if (group == null) {
            group = firstGroup();
            group.addFile(file);
        }
        flipToFile(file);
        return group;
    }

    public void addGroup(GuiFacade facade) {
        getItems().add(new TabGroup(facade));
    }

    /** Removes the group unless it is the last one. */
    public void removeGroup(TabGroup toRemove) {
        if (getItems().size() > 1) {
            getItems().remove(toRemove);
        }
    }

    public void setFocusedEditor(AssemblerCodeEditor editor, GuiFacade facade) {
        activeEditor = editor;
        facade.setFocusedEditor(editor == null || !editor.isEditable());
    }

    @Override
    public CodeFile getCodeFileFromEditor(AssemblerCodeEditor editor) {
        for (Node n : getItems()) {
            for (Tab t : ((TabGroup) n).getTabs()) {
                if (TabGroup.getEditor(t) == editor) {
                    return ((DraggableTab) t).getFile();
                }
            }
        }
        return null;
    }

    @Override
    public TabGroup containsCodeFile(CodeFile file) {
        for (Node n : getItems()) {
            if (((TabGroup) n).getTab(file) != null) {
                return (TabGroup) n;
            }
        }
        return null;
    }

    @Override
    public boolean hasActiveEditor() {
        return getActiveCodeFile() != null;
    }

    @Override
    public CodeFile getActiveCodeFile() {
        return activeEditor == null ? null : getCodeFileFromEditor(activeEditor);
    }

    @Override
    public AssemblerCodeEditor getActiveEditor() {
        return getActiveCodeFile() == null ? null : activeEditor;
    }

    /** Selects the file's tab and gives its editor the focus. */
    @Override
    public void flipToFile(CodeFile file) {
        TabGroup group = containsCodeFile(file);
        if (group != null) {
            DraggableTab tab = group.getTab(file);
            group.getSelectionModel().select(tab);
            AssemblerCodeEditor editor = TabGroup.getEditor(tab);
            activeEditor = editor;
            editor.requestFocus();
        }
    }

    /** Closes the file's tab, saving the file. */
    public void closeFile(CodeFile file) {
        TabGroup group = containsCodeFile(file);
        if (group != null) {
            DraggableTab tab = group.getTab(file);
            group.getTabs().remove(tab);
            tab.getOnClosed().handle(null);
        }
    }

    /** Closes every tab and goes back to one group. */
    public void closeAllEditors() {
        for (Node n : new ArrayList<>(getItems())) {
            for (Tab t : new ArrayList<>(((TabGroup) n).getTabs())) {
                if (t instanceof WelcomePanel) {
                    ((TabGroup) n).getTabs().remove(t);
                } else {
                    closeFile(((DraggableTab) t).getFile());
                }
            }
        }
        getItems().retainAll(firstGroup());
        activeEditor = null;
    }

    public void updateFontSize() {
        for (Node n : getItems()) {
            for (Tab t : ((TabGroup) n).getTabs()) {
                AssemblerCodeEditor editor = TabGroup.getEditor(t);
                if (editor != null) {
                    editor.setFontSize();
                }
            }
        }
    }
}
