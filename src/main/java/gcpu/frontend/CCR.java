/*
 * Renders a read-only condition-code display as two flag labels, Z and N, derived from another
 * register A rather than from its own value. Each getView call builds a fresh HBox from A's
 * current data, so the flags show A as it was when the view was built.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;

import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

class CCR extends Register {
    /**
     * Source register whose value drives both flags; it is read again on every getView call.
     */
    private Register A;

    public CCR(Register A, TreeView<String> parent, String name, GuiFacade facade, boolean isWord, int offset) {
        super(parent, name, facade, isWord, offset);
        this.A = A;
    }

    @Override
    public Boolean editable() {
        // The flags are derived from A, so this register reports itself as not editable.
        return false;
    }

    @Override
    public Node getView() {
        HBox container = new HBox();
        container.setSpacing(7);

        Data valueA = null;
        // Wraps A's raw value in a Data object so its bits array can be read for the N flag; an
        // AssemblerException is rethrown unchecked rather than handled here.
        try {
            valueA = new Data(A.getData(), new ArrayList<>());
        } catch (AssemblerException e) {
            throw new RuntimeException(e);
        }

        Label toReturn = new Label("Z");
        toReturn.setFont(Font.font("Courier New", FontWeight.NORMAL, 12));

        Label toReturn2 = new Label("N");
        toReturn2.setFont(Font.font("Courier New", FontWeight.NORMAL, 12));

        // Z is lit (green fill, white text) exactly when A holds 0; otherwise it gets a dark gray
        // outline with black text. Both branches set the same padding, so the label keeps its size
        // either way.
        if (A.getData() == 0) {
            toReturn.setPadding(new Insets(3, 8, 3, 8));
            toReturn.setBackground(new Background(new BackgroundFill(Color.FORESTGREEN, null, null)));
            toReturn.setTextFill(Color.WHITE);
            toReturn.setBorder(new Border(new BorderStroke(Color.FORESTGREEN, BorderStrokeStyle.SOLID, null, BorderWidths.DEFAULT)));
        } else {
            toReturn.setPadding(new Insets(3, 8, 3, 8));
            toReturn.setBackground(new Background(new BackgroundFill(null, null, null)));
            toReturn.setTextFill(Color.BLACK);
            toReturn.setBorder(new Border(new BorderStroke(Color.DARKGRAY, BorderStrokeStyle.SOLID, null, BorderWidths.DEFAULT)));
        }

        // N is lit when the first entry of A's bits array is 1, using the same lit and unlit
        // styles as Z.
        if (valueA.bits[0] == 1) {
            toReturn2.setPadding(new Insets(3, 8, 3, 8));
            toReturn2.setBackground(new Background(new BackgroundFill(Color.FORESTGREEN, null, null)));
            toReturn2.setTextFill(Color.WHITE);
            toReturn2.setTextFill(Color.WHITE);
            toReturn2.setBorder(new Border(new BorderStroke(Color.FORESTGREEN, BorderStrokeStyle.SOLID, null, BorderWidths.DEFAULT)));

        } else {
            toReturn2.setPadding(new Insets(3, 8, 3, 8));
            toReturn2.setBackground(new Background(new BackgroundFill(null, null, null)));
            toReturn2.setTextFill(Color.BLACK);
            toReturn2.setBorder(new Border(new BorderStroke(Color.DARKGRAY, BorderStrokeStyle.SOLID, null, BorderWidths.DEFAULT)));
        }

        container.getChildren().add(toReturn);
        container.getChildren().add(toReturn2);


        return container;
    }
}
