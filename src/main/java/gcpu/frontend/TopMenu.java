/*
 * Builds a View menu whose controls write directly into facade settings. These are two spinners
 * for the build-report and code font sizes, an action that adds a workspace divider, a credits
 * dialog, and a hexadecimal/decimal radio pair. Each control starts from the facade's current
 * value, so the menu shows the stored settings when it is built. getMenu is static and can be used
 * without a TopMenu; the constructor only places its result in a menu bar.
 */
package gcpu.frontend;

import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Spinner;
import javafx.scene.control.ToggleGroup;

/**
 * Constructs the menu within the application.
 */
public class TopMenu extends MenuBar {
    /**
     * Constructs the top menu bar items needed.
     *
     * @param facade A reference to the execution context.
     */
    @SuppressWarnings("Duplicates")
    public static Menu getMenu(GuiFacade facade) {
        Menu view = new Menu("View");

        Menu reportSize = new Menu("Build Report Text Size");
        // The spinner is limited to sizes 12 through 24, and the facade value is its starting
        // value.
        Spinner<Integer> s0 = new Spinner<Integer>(12, 24, facade.getBuildReportFontSize());
        // Every value change is forwarded at once, so the font size updates live as the arrows are
        // clicked.
        s0.valueProperty().addListener((obs, oldValue, newValue) -> facade.setReportFontSize(newValue));
        s0.setPrefWidth(60);
        CustomMenuItem reportSizeChanger = new CustomMenuItem(s0);
        // Keeping the menu open lets the user click the spinner arrows several times in a row.
        reportSizeChanger.setHideOnClick(false);
        reportSize.getItems().add(reportSizeChanger);

        Menu codeSize = new Menu("Code Text Size");
        Spinner<Integer> s1 = new Spinner<Integer>(12, 24, facade.getCodeFontSize());
        s1.valueProperty().addListener((obj, o, n) -> facade.setCodeFontSize(n));
        s1.setPrefWidth(60);
        CustomMenuItem textSize = new CustomMenuItem(s1);
        textSize.setHideOnClick(false);
        codeSize.getItems().add(textSize);

        MenuItem addDivider = new MenuItem("Add Workspace Divider");
        addDivider.setOnAction(A -> facade.addGroup());
        ToggleGroup toggleGroup = new ToggleGroup();
        // integer format 0 is hexadecimal, 1 is decimal
        RadioMenuItem radioItem1 = new RadioMenuItem("Hexadecimal");
        radioItem1.setOnAction(e -> facade.setIntegerFormat(0));
        // Both radio items share one toggle group, so choosing one clears the other. The initial
        // tick follows the facade's stored format: 0 selects Hexadecimal and 1 selects Decimal.
        radioItem1.setSelected(facade.getIntegerFormat() == 0);
        radioItem1.setToggleGroup(toggleGroup);
        RadioMenuItem radioItem2 = new RadioMenuItem("Decimal");
        radioItem2.setOnAction(e -> facade.setIntegerFormat(1));
        radioItem2.setSelected(facade.getIntegerFormat() == 1);
        radioItem2.setToggleGroup(toggleGroup);

        MenuItem credits = new MenuItem("Credits");
        credits.setOnAction(AE -> Dialogs.credits());

        view.getItems().addAll(credits, addDivider, reportSize, codeSize, new SeparatorMenuItem(), radioItem1,
                radioItem2);

        return view;
    }

    /**
     * Constructs the top menu bar items needed.
     *
     * @param facade A reference to the execution context.
     */
    public TopMenu(GuiFacade facade) {
        getMenus().addAll(getMenu(facade));
    }
}
