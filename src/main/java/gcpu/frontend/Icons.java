/*
 * The URLs of the icons that the toolbar, the Project Explorer, the welcome page and the gutter
 * show.
 */
package gcpu.frontend;

public class Icons {
    public static final String miniCrocIcon = url("croc_mini.png");
    public static final String largeCrocIcon = url("croc_large.png");
    public static final String createIcon = url("application_form_add.png");
    public static final String addApplication = url("application_add.png");
    /**
     * This is the same image as createIcon.
     */
    public static final String addSolution = url("application_form_add.png");
    public static final String delApplication = url("application_delete.png");
    public static final String arrowIcon = url("arrow_right.png");
    public static final String playIcon = url("control_play_blue.png");
    public static final String stepIcon = url("control_step_blue.png");
    public static final String settingsIcon = url("cog.png");
    public static final String assemblyIcon = url("page_code.png");
    public static final String arrowBkpt = url("arrow_bkpt.png");

    /**
     * Resolves a file name against FrontEnd's package and returns its URL as text, the form that
     * JavaFX images and CSS take; if a file is missing, getResource returns null and initializing
     * this class fails.
     */
    private static String url(String name) {
        return FrontEnd.class.getResource(name).toExternalForm();
    }
}
