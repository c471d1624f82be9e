/*
 * Starts the JavaFX IDE: an undecorated splash stage is shown first, and a one-second timeline
 * then builds the main window. The timer handler checks the public didClick flag, and the splash
 * is built with this instance. If the flag is set, the handler clears it and re-arms itself for
 * four more seconds. Otherwise it loads the settings, creates the GuiFacade, reopens the last
 * project, wires the keyboard shortcuts and the close handler, shows the main stage and closes the
 * splash.
 */
package gcpu.frontend;

import gcpu.project.Project;
import gcpu.project.ProjectLoader;
import gcpu.project.Settings;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class FrontEnd extends Application {

    /**
     * Stays null until the splash timer builds the main window.
     */
    private GuiFacade main;

    /**
     * Read and cleared by the splash timer; when it is true, opening the main window is postponed
     * once more.
     */
    public boolean didClick;

    /**
     * Holds the current splash keyframe, so a rescheduled frame can reuse the handler of the frame
     * before it.
     */
    private KeyFrame kf3;

    /**
     * Run the Program
     * @param args None
     */
    public static void main(String[] args) {
        launch(args);
    }

    /**
     * Passes a close request on to GuiFacade.exit, which closes every open editor before the
     * window goes away.
     */
    private void closeWindowEvent(WindowEvent event) {
        if (main != null) {
            main.exit();
        }
    }

    /**
     * The handler runs once per timeline play, so each click on the splash adds one four-second
     * delay before the next check.
     */
    private void schduleScreen(Stage primaryStage) {
        kf3 = new KeyFrame(Duration.seconds(1), event -> {
            if (didClick) {
                // splash was clicked: keep it up for longer before opening the main window
                didClick = false;
                // kf3 still refers to the frame that just finished, so getOnFinished returns this
                // same handler; the field is then pointed at the new, longer frame.
                kf3 = new KeyFrame(Duration.seconds(4), kf3.getOnFinished());
                final Timeline timeline = new Timeline(kf3);
                Platform.runLater(timeline::play);
            } else {
                final Stage mainStage = new Stage();
                Settings settings = Settings.loadSettings();
                main = new GuiFacade(settings);
                // If the project cannot be loaded, setProject below receives null and leaves the
                // facade without a project.
                Project project = ProjectLoader.loadProject(settings.getLastProjectFile());


                Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
                Scene scene = new Scene(main.generateView(), 1200, 800);
                // A 1200x800 window would not fit the visual bounds, so the stage is maximized
                // instead; for example, a visual height of 768 is below 800.
                if (screenBounds.getHeight() < 800 || screenBounds.getWidth() < 1200) {
                    mainStage.setMaximized(true);
                }

                mainStage.initStyle(StageStyle.DECORATED);
                // This has to come after generateView, because setProject calls updateProjectView,
                // which fills the Project Explorer tab that generateView creates.
                main.setProject(project);

                scene.getStylesheets().add(FrontEnd.class.getResource("java-keywords.css").toExternalForm());
                // Each shortcut asks whether the matching toolbar button is enabled, so a key can
                // never trigger an action that its button would refuse.
                scene.setOnKeyPressed(kp -> {
                    if (kp.getCode() == KeyCode.S && kp.isControlDown()) {
                        if (main.isSaveable()) {
                            main.saveAll();
                        }
                    } else if (kp.getCode() == KeyCode.F7) {
                        if (main.isBuildable()) {
                            main.initiateBuild();
                        }
                    } else if (kp.getCode() == KeyCode.F5) {
                        if (main.isPlayable()) {
                            main.play();
                        }
                    } else if (kp.getCode() == KeyCode.F11) {
                        if (main.isStepable()) {
                            main.step();
                        }
                    }
                });
                mainStage.setScene(scene);
                mainStage.centerOnScreen();
                mainStage.getScene().getWindow().addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, closeEvent -> {
                    closeWindowEvent(closeEvent);
                });
                String postFix = "Full";
                mainStage.getIcons().add(new Image(Icons.miniCrocIcon));
                mainStage.getIcons().add(new Image(Icons.largeCrocIcon));
                mainStage.setTitle("G-IDE " + postFix + " v" + Main.majorVersion + "." + Main.minorVersion);
                mainStage.show();
                // The splash closes only after the main stage is visible, so at least one window
                // is open at all times.
                primaryStage.close();
            }
        });
        final Timeline timeline = new Timeline(kf3);
        Platform.runLater(timeline::play);
    }

    @Override
    /**
     * The function that runs the JavaFX IDE
     */
    public void start(Stage primaryStage) {
        // The splash receives this instance, so it can reach the public didClick flag.
        primaryStage.setScene(SplashScreen.createSplash(this));
        primaryStage.initStyle(StageStyle.UNDECORATED);

        schduleScreen(primaryStage);


        primaryStage.show();
    }
}
