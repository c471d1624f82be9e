/*
 * A tab titled Welcome that shows getting-started help as one TextFlow, in which bold headings,
 * paragraphs and small toolbar icons run together inline. Each Text piece carries its own leading
 * or trailing spaces and newlines, so when the flow joins the pieces in order the icons sit
 * mid-sentence. Each heading starts with blank lines to open a new section.
 */
package gcpu.frontend;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * A panel that displays a welcome message and getting-started instructions for the application.
 */
public class WelcomePanel extends DraggableTab {
    /**
     * Generates a label with inline imagery.
     *
     * @param imageContent The URL to the image.
     * @return A label with the inline image.
     */
    private static Label inineImageFactory(String imageContent) {
        // An empty-text Label carries the ImageView as its graphic, and that Label is the node
        // placed in the flow.
        ImageView toReturn = new ImageView(imageContent);
        return new Label("", toReturn);
    }

    /**
     * Constructs a new welcome panel.
     *
     * @param parent The parent tab group for the panel. This should not be null.
     */
    public WelcomePanel(TabGroup parent) {
        // The tab is titled Welcome and is attached to the given parent group.
        super("Welcome", null, parent);

        Text welcome1 = new Text("Welcome to the ");
        Text welcome2 = new Text(" Gator IDE!");
        // The two leading newlines end the previous paragraph and leave a blank line before the
        // heading. Each body paragraph then starts with a single newline.
        Text header1 = new Text("\n\nGetting Started");
        // Headings keep the default family and size and change only the weight, so they follow the
        // platform default font.
        header1.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, Font.getDefault().getSize()));
        Text welcome3 = new Text("\nTo get started, create a project. Projects organize solutions. To create a new " +
                "project, select ");
        Text welcome4 = new Text(" from the toolbar. ");
        Text welcome5 = new Text("Next, create a solution. Solutions create an executable image for the GCPU. To " +
                "create a new project, select ");
        Text welcome6 = new Text(" from the toolbar. ");
        Text welcome7 = new Text("Solutions within the project will appear in the project browser on the right. " +
                "Double-click on a code file to open it within the editor.");

        Text header2 = new Text("\n\nSimulating");
        header2.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, Font.getDefault().getSize()));
        Text welcome8 = new Text("\nTo simulate your solution, first ensure your solution is set as the top leve " +
                "entity. Check that a ");
        Text welcome9 = new Text(" appears next to the solution name in the project browser. Select the ");
        Text welcome10 = new Text(" button from the toolbar to begin simulating.");

        Text header3 = new Text("\n\nDebugging");
        header3.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, Font.getDefault().getSize()));
        Text welcome11 = new Text("\nTo debug your solution, you can inspect the state of the GCPU using the Memory " +
                "View, Register View, and Watch panels. You can run your solution instruction-by-instruction using " +
                "the ");
        Text welcome12 = new Text(" button from the toolbar.");

        // A text flow mixes the text with inline icons
        TextFlow toSet = new TextFlow(welcome1, inineImageFactory(Icons.miniCrocIcon), welcome2,
                header1, welcome3, inineImageFactory(Icons.createIcon), welcome4, welcome5,
                inineImageFactory(Icons.createIcon), welcome6, welcome7, header2,
                welcome8, inineImageFactory(Icons.arrowIcon), welcome9,
                inineImageFactory(Icons.playIcon), welcome10, header3, welcome11,
                inineImageFactory(Icons.stepIcon), welcome12);
        // Padding of 10 pixels on every side keeps the text off the tab edges.
        toSet.setPadding(new Insets(10, 10, 10, 10));

        // Set the content
        this.setContent(toSet);
    }

    @Override
    public int count() {
        // This panel always reports zero.
        return 0;
    }
}
