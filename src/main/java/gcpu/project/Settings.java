/*
 * Holds user preferences that are persisted by Java serialization to the OS-specific settings
 * file. The static loaders read saved state, or fall back to a default that is written at once.
 * Each setter saves only when the value actually changes. The formatting helpers render integers
 * as hex or decimal, depending on memoryFormatOption.
 */
package gcpu.project;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.hardware.Data;
import gcpu.contracts.SettingsInterface;
import gcpu.frontend.Dialogs;
import gcpu.frontend.GuiFacade;
import gcpu.frontend.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A class encapsulating some user-specific settings.
 */
public class Settings implements SettingsInterface, Serializable{
    /** The integer font size for the build report */
    private int buildReportFontSize = 12;
    /** The font size for the code editor */
    private int codeFontSize = 20;
    /** The integer for the memory view panes */
    private int memoryFormatOption = 0;
    /**
     * The last opened project
     */
    private String lastProjectFile = "";

    /** Opens or creates the workspace enrichment file */
    public static WorkspaceEnrichment loadEnrichment(GuiFacade facade){
        // If the file exists, it is deserialized and the facade is reattached. If reading fails,
        // the error is shown and a new default overwrites the file.
        File settingsFile = Main.ACTIVE_OS.getEnrichmentFile();
        if (settingsFile.exists()){
            try (FileInputStream fileIn = new FileInputStream(settingsFile);
                    ObjectInputStream in = new ObjectInputStream(fileIn)) {
                WorkspaceEnrichment toReturn = (WorkspaceEnrichment)in.readObject();
                toReturn.load(facade);
                return toReturn;
            } catch (IOException | ClassNotFoundException i) {
                Dialogs.handleException(i);
                i.printStackTrace();
            }
        }
        // Reached when the file is absent or unreadable; the default is saved immediately so the
        // file exists for the next start.
        WorkspaceEnrichment toReturn = new WorkspaceEnrichment(facade);
        toReturn.save();
        return toReturn;
    }
    /** Opens or creates the settings file */
    public static Settings loadSettings() {
        File settingsFile = Main.ACTIVE_OS.getSettingsFile();
        if (settingsFile.exists()){
            try (FileInputStream fileIn = new FileInputStream(settingsFile);
                    ObjectInputStream in = new ObjectInputStream(fileIn)) {
                // On a read failure, control falls through to create and save fresh default
                // settings.
                return (Settings)in.readObject();
            } catch (IOException | ClassNotFoundException i) {
                Dialogs.handleException(i);
                i.printStackTrace();
            }
        }
        Settings toReturn = new Settings();
        toReturn.save();
        return toReturn;
    }
    /** Saves the in-memory settings to disk as a serialized class */
    public void save() {
        try (FileOutputStream fileOut = new FileOutputStream(Main.ACTIVE_OS.getSettingsFile());
                ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(this);
        } catch (IOException i) {
            Dialogs.handleException(i);
            i.printStackTrace();
        }
    }
    /** Gets the last project loaded.
     * @return The string representing the project
     */
    public String getLastProjectFile() {
        return lastProjectFile;
    }

    /**
     * sets the last loaded project and saves settings.
     * @param activeProject The active project.
     */
    public void setLastProjectFile(String activeProject) {
        // Writes to disk only when the path differs, which avoids a save on every identical call.
        if (!lastProjectFile.equals(activeProject)) {
            this.lastProjectFile = activeProject;
            save();
        }
    }

    /** 
     *  Sets the code font size for GUI ce editor instances.
     * @param codeFontSize The new code font size.
     */
    public void setCodeFontSize(int codeFontSize){
        if (this.codeFontSize != codeFontSize){
            this.codeFontSize = codeFontSize;
            save();
        }
    }
    /** Sets the GUI font size for the report panel.
     * 
     * @param reportFontSize The new report font size
     */
    public void setReportFontSize(int reportFontSize){
        if (this.buildReportFontSize != reportFontSize){
            this.buildReportFontSize = reportFontSize;
            save();
        }
    }
    /** Get's the integer format option for the memory panes.
     * @return The integer format option
     */
    public int getIntegerFormatStyle(){
        return memoryFormatOption;
    }

    @Override
    public int getBuildReportFontSize(){
        return buildReportFontSize;
    }
    @Override
    public int getCodeFontSize(){
        return codeFontSize;
    }

    /** Formats an integer as a string based on the current memory settings.
     * @param toFormat The integer to format
     * @return The formated string representation.
     */
    public String formatString(int toFormat){
        return formatString(toFormat, false);
    }
    /** Formats an integer as a string based on the current memory settings.
     * @param toFormat The integer to format
     * @param isWord Is format to be rendered as a 16 bit word rather than a byte
     * @return The formated string representation.
     */
    public String formatString(int toFormat, boolean isWord){
        // Option 0 is hex. A byte goes through Data; a word is split by wordFactory, and words[1]
        // is printed before words[0]. If Data throws, the result is an empty string.
        if (memoryFormatOption ==0){
            if (!isWord) {
                try {
                    Data internalRep = new Data(toFormat, new ArrayList<>());
                    return internalRep.toHexString();
                } catch (AssemblerException e) { }
            } else {
                try {
                    Data[] words = Data.wordFactory(toFormat, new ArrayList<>());
                    return words[1].toHexString() + words[0].toHexString();
                } catch (AssemblerException e) { }
            }
            return "";
        } else if (memoryFormatOption == 1) {
            // Option 1 is plain decimal; any other option value yields an empty string.
            return String.valueOf(toFormat);
        }
        return "";
    }
    /** Formats an integer as a string based on the current memory settings.
     * @param toFormat The integer to format
     * @param isWord Is format to be rendered as a 16 bit word rather than a byte
     * @return The formated string representation.
     */
    public String formatStringPrefixed(int toFormat, boolean isWord){
        // Only hex mode gets the "$" prefix, added to the unprefixed result, which may itself be
        // empty.
        if (memoryFormatOption ==0){
            return "$" + formatString(toFormat, isWord);
        } else if (memoryFormatOption == 1) {
            return String.valueOf(toFormat);
        }
        return "";
    }
    /**
     * Set the integer format mode
     * @param toSet The setting to set to.
     */
    public void setIntegerFormat(int toSet) {
        // Saves only on change, matching the other setters.
        if (toSet != this.memoryFormatOption) {
            this.memoryFormatOption = toSet;
            save();
        }
    }
}
