/*
 * A workspace tab that can be dragged by its title onto another tab group. A file's tab counts one
 * file; count is what decides whether a group still shows files.
 */
package gcpu.frontend;

import gcpu.project.CodeFile;

import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.TransferMode;

public class DraggableTab extends Tab {
    /** The tab being dragged, if any */
    static DraggableTab dragged;
    protected final CodeFile file;
    protected TabGroup parent;

    public DraggableTab(String name, CodeFile file, TabGroup parent) {
        this.file = file;
        this.parent = parent;
        Label title = new Label(name);
        setGraphic(title);
        title.setOnDragDetected(event -> {
            dragged = this;
            ClipboardContent content = new ClipboardContent();
            content.putString(name);
            title.startDragAndDrop(TransferMode.MOVE).setContent(content);
            event.consume();
        });
        title.setOnDragDone(event -> dragged = null);
    }

    public CodeFile getFile() {
        return file;
    }

    /** The number of files that the tab shows. */
    public int count() {
        return 1;
    }
}
