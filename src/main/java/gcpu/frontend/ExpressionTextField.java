/*
 * Text field that checks its expression on each typed key and colors its border blue when the
 * expression evaluates to a value in range for a word or a byte, red otherwise.
 */
package gcpu.frontend;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;

import java.util.ArrayList;

import javafx.scene.control.TextField;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.paint.Color;

public class ExpressionTextField extends TextField {
    public ExpressionTextField(GuiFacade facade, boolean isWord) {
        this.setOnKeyTyped(event -> {
            this.drawBorder(facade, isWord);
        });
    }

    /**
     * Returns a one-element array holding the result, or null, so that a valid result of 0 is told
     * apart from failure. Null comes from no breakpoint, empty text, or an AssemblerException from
     * evaluation or the range check.
     */
    public int[] isValidExpression(GuiFacade facade, boolean isWord) {
        try {
            if (facade.isAtBreakpoint() && this.getText().length() > 0) {
                int result = facade.evaluateExpression(this.getText());
                if (isWord) {
                    Data.assertValidWord(result, new ArrayList<>());
                } else {
                    Data.assertValidByte(result, new ArrayList<>());
                }
                return new int[] {result};
            } else {
                return null;
            }
        } catch (AssemblerException e) {
            return null;
        }
    }

    public void drawBorder(GuiFacade facade, boolean isWord) {
        int[] result = this.isValidExpression(facade, isWord);
        if (result == null) {
            this.setBorder(new Border(new BorderStroke(Color.RED, BorderStrokeStyle.SOLID, null, BorderStroke.THIN)));
        } else {
            this.setBorder(new Border(new BorderStroke(Color.BLUE, BorderStrokeStyle.SOLID, null, BorderStroke.THIN)));
        }
    }
}
