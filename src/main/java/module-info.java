/**
 * Declares the frontend module, which needs JavaFX, the reactfx and fxmisc libraries and the
 * backend, and opens each exported package to FXML reflection.
 */
module gcpu.frontend {
    requires javafx.controls;
    requires javafx.fxml;

	requires reactfx;
	requires org.fxmisc.flowless;
	requires org.fxmisc.richtext;
	requires org.fxmisc.undo;

    requires gcpu.backend;
    requires java.desktop;

    exports gcpu.frontend;
    exports gcpu.project;
    exports gcpu.simulator;

    opens gcpu.frontend to javafx.fxml;
    opens gcpu.project to javafx.fxml;
    opens gcpu.simulator to javafx.fxml;
}
