/*
 * Layers an assembler code editor over a fixed-width light gray strip inside a StackPane, and
 * forwards enrichment saving to the facade's workspace.
 */
package gcpu.frontend;

import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.fxmisc.flowless.VirtualizedScrollPane;

public class CodeEditorWrapper extends StackPane {
    public AssemblerCodeEditor mainEditor;
    public GuiFacade facade;

    public CodeEditorWrapper(GuiFacade facade, AssemblerCodeEditor mainEditor) {
        this.mainEditor = mainEditor;
        this.facade = facade;
        BorderPane miniWrapper = new BorderPane();
        Rectangle baackgroundPane = new Rectangle();
        baackgroundPane.setX(0);
        baackgroundPane.setY(0);
        baackgroundPane.setWidth(56);
        baackgroundPane.setFill(Color.LIGHTGRAY);
        // Binding the strip's height to the BorderPane keeps it full height as the wrapper
        // resizes, while its width stays fixed at 56.
        baackgroundPane.heightProperty().bind(miniWrapper.heightProperty());
        miniWrapper.setLeft(baackgroundPane);
        // Added first, so in the StackPane's child order the strip sits beneath the editor
        // container added next.
        this.getChildren().add(miniWrapper);
        VBox container = new VBox();
        container.getChildren().add(new VirtualizedScrollPane<>(mainEditor));
        this.getChildren().add(container);
        // Ties the editor's preferred height to the wrapper's, so the editor grows and shrinks
        // with it.
        mainEditor.prefHeightProperty().bind(this.prefHeightProperty());
        this.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
    }

    public void saveEnrichments() {
        facade.getWorkspace().saveEnrichment();
    }
}
