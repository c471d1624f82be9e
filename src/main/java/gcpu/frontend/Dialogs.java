/*
 * The IDE's dialogs: errors, the new project and new solution forms, a name that already exists,
 * and the credits. An empty name is refused by keeping OK disabled.
 */
package gcpu.frontend;

import java.io.File;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.util.Pair;

public class Dialogs {

    /** Shows an exception's message; it may be called from any thread. */
    public static void handleException(Exception e) {
        // Alerts must be built and shown on the JavaFX application thread, so the work is wrapped
        // in a Runnable that can be run there.
        Runnable show = () -> {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error");
            alert.setHeaderText(e.getClass().getSimpleName());
            // String.valueOf turns a null message into the text null instead of failing.
            alert.setContentText(String.valueOf(e.getMessage()));
            // show returns without waiting for the alert to be closed.
            alert.show();
        };
        if (Platform.isFxApplicationThread()) {
            show.run();
        } else {
            Platform.runLater(show);
        }
    }

    /** Asks for a project name and the folder to create it in. */
    public static Optional<Pair<String, String>> newProject() {
        // The folder starts as the user's home directory; the result's second item is whatever
        // this field holds when OK is pressed.
        TextField folder = new TextField(System.getProperty("user.home"));
        Button browse = new Button("Browse...");
        browse.setOnAction(event -> {
            DirectoryChooser chooser = new DirectoryChooser();
            chooser.setTitle("Project Folder");
            // Cancelling the chooser gives null, which leaves the typed folder in place.
            File chosen = chooser.showDialog(browse.getScene().getWindow());
            if (chosen != null) {
                folder.setText(chosen.getPath());
            }
        });
        return nameDialog("New Project", "Folder:", folder, browse, folder::getText);
    }

    /** Asks for a solution name and its type, "Assembly Solution" or "MIF Solution". */
    public static Optional<Pair<String, String>> newSolution() {
        ChoiceBox<String> type = new ChoiceBox<>();
        type.getItems().addAll("Assembly Solution", "MIF Solution");
        // The first type is preselected, so a type is already chosen before the user picks one.
        type.getSelectionModel().select(0);
        return nameDialog("New Solution", "Type:", type, null, type::getValue);
    }

    private static Optional<Pair<String, String>> nameDialog(String title, String label,
            javafx.scene.Node field, Button extra, java.util.function.Supplier<String> value) {
        Dialog<Pair<String, String>> dialog = new Dialog<>();
        dialog.setTitle(title);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        TextField name = new TextField();
        name.setPromptText("Name");
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.addRow(0, new Label("Name:"), name);
        grid.addRow(1, new Label(label), field);
        if (extra != null) {
            // The extra button sits in column 2, beside the field on row 1.
            grid.add(extra, 2, 1);
        }
        dialog.getDialogPane().setContent(grid);
        // OK stays disabled while the name is empty or only whitespace; the binding re-checks the
        // name on every change of its text.
        dialog.getDialogPane().lookupButton(ButtonType.OK).disableProperty()
                .bind(Bindings.createBooleanBinding(() -> name.getText().isBlank(), name.textProperty()));
        // The focus request is deferred so that it comes after the dialog has been shown.
        Platform.runLater(name::requestFocus);
        // Cancel converts to null, which showAndWait returns as an empty Optional; on OK the name
        // and the field's value are read at that moment.
        dialog.setResultConverter(button -> button == ButtonType.OK ? new Pair<>(name.getText(), value.get()) : null);
        return dialog.showAndWait();
    }

    public static void alreadyExists(String name) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Already Exists");
        alert.setHeaderText(name + " already exists.");
        alert.setContentText("Choose another name.");
        alert.showAndWait();
    }

    public static void credits() {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Credits");
        // The version comes from Main's major and minor numbers.
        alert.setHeaderText("G-IDE " + Main.majorVersion + "." + Main.minorVersion);
        alert.setContentText("An IDE for GCPU assembly: editor, assembler and simulator.");
        alert.showAndWait();
    }
}
