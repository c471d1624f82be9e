/*
 * Holds the build-wide constants that other frontend code reads: the target OS, the lite flag and
 * the version numbers. It then hands startup straight to FrontEnd.
 */
package gcpu.frontend;

import gcpu.project.OS;
import gcpu.project.WindowsOS;

/**
 * A static class that is the main entry point for the GUI project.
 */
public class Main {
    /**
     * The operating system that the user uses. This should match the OS you use to run this program.
     */
    public static final OS ACTIVE_OS = new WindowsOS();

    /**
     * Determines whether this is a full or lite installation.
     */
    public static final boolean isLite = false;

    /**
     * The major version.
     */
    public static final int majorVersion = 1;

    /**
     * The minor version.
     */
    public static final int minorVersion = 4;

    /**
     * The main entry point into the GUI.
     */
    public static void main(String[] args) {
        // All startup work is delegated, and the command-line arguments pass through unchanged.
        FrontEnd.main(args);
    }
}
