/*
 * Builds the startup splash scene: the logo image with an edition and version label pinned to its
 * bottom, on a white background. A mouse press anywhere in the scene sets the front end's didClick
 * flag; nothing else links the splash back to its caller.
 */
package gcpu.frontend;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * Renders a splash screen for the program.
 */
public class SplashScreen {
    /**
     * Constructs a new splash screen.
     *
     * @param ref The front end that is notified when the splash screen is clicked.
     * @return The splash screen scene.
     */
    public static Scene createSplash(FrontEnd ref) {
        // Create the image from resources
        ImageView logo = new ImageView(FrontEnd.class.getResource("3701_logo.png").toExternalForm());

        // Create the version label
        String versionString = "Full ";
        if (Main.isLite) {
            versionString = "Lite ";
        }
        // With the current constants this yields "Full 1.4".
        versionString += String.valueOf(Main.majorVersion) + "." + String.valueOf(Main.minorVersion);
        Label version = new Label(versionString);
        version.setFont(Font.font("Comic Sans MS", FontWeight.BOLD, 40));
        version.setTextFill(Color.DARKBLUE);
        StackPane.setAlignment(version, Pos.BOTTOM_CENTER);

        // Create the stack pane
        StackPane mainPane = new StackPane(logo, version);
        // The scene is a fixed 926 by 690 pixels regardless of the logo's size.
        Scene scene = new Scene(mainPane, 926, 690);

        // Set the background to white
        mainPane.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));

        scene.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Only the flag is set; the splash is not closed or replaced here.
                ref.didClick = true;
            }
        });

        return scene;
    }
}
