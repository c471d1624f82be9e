/*
 * One pane of tabs in the workspace. Tabs dropped on it move here from their group; a group that
 * no longer shows a file goes away while another group remains.
 */
package gcpu.frontend;

import gcpu.project.CodeFile;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.TransferMode;

public class TabGroup extends TabPane {
    private final GuiFacade facade;

    public TabGroup(GuiFacade facade) {
        this.facade = facade;
        setOnDragOver(event -> {
            if (DraggableTab.dragged != null && DraggableTab.dragged.parent != this) {
                event.acceptTransferModes(TransferMode.MOVE);
            }
            event.consume();
        });
        setOnDragDropped(event -> {
            DraggableTab tab = DraggableTab.dragged;
            boolean done = tab != null && tab.parent != this;
            if (done) {
                TabGroup from = tab.parent;
                from.getTabs().remove(tab);
                tab.parent = this;
                getTabs().add(tab);
                getSelectionModel().select(tab);
                from.removeIfEmpty();
            }
            event.setDropCompleted(done);
            event.consume();
        });
        getSelectionModel().selectedItemProperty().addListener((observable, oldTab, newTab) -> {
            AssemblerCodeEditor editor = getEditor(newTab);
            if (editor != null) {
                facade.setFocusedEditor(editor);
            }
        });
    }

    /** Opens the file in a new tab of this group. */
    public void addFile(CodeFile file) {
        AssemblerCodeEditor editor = file.openEditor(facade);
        DraggableTab tab = new DraggableTab(file.getName(), file, this);
        CodeEditorWrapper wrapper = new CodeEditorWrapper(facade, editor);
        // the wrapper sizes its editor by its preferred height, so that follows the space the tab has
        wrapper.prefHeightProperty().bind(wrapper.heightProperty());
        tab.setContent(wrapper);
        addTab(tab);
        facade.setFocusedEditor(editor);
    }

    public void addTab(DraggableTab tab) {
        tab.setOnClosed(event -> {
            if (tab.getFile() != null) {
                tab.getFile().closeEditor();
            }
            tab.parent.removeIfEmpty();
        });
        getTabs().add(tab);
        getSelectionModel().select(tab);
    }

    /** The tab of the file, or null. */
    public DraggableTab getTab(CodeFile file) {
        for (Tab t : getTabs()) {
            if (((DraggableTab) t).getFile() == file) {
                return (DraggableTab) t;
            }
        }
        return null;
    }

    public static AssemblerCodeEditor getEditor(Tab tab) {
        if (tab != null && tab.getContent() instanceof CodeEditorWrapper) {
            return ((CodeEditorWrapper) tab.getContent()).mainEditor;
        }
        return null;
    }

    /** The number of files shown in this group. */
    public int count() {
        int count = 0;
        for (Tab t : getTabs()) {
            count += ((DraggableTab) t).count();
        }
        return count;
    }

    private void removeIfEmpty() {
        if (count() == 0) {
            facade.removeGroup(this);
        }
    }
}
