/*
 * Orders levels by numeric value for the Logger threshold. Each level also carries the text shown
 * in a line and an error-output flag that only ERROR sets.
 */
package de.lorvetia.toolboxx.logging;

/**
 * This enumeration can be used as a logging level
 */
public enum LoggingLevel {
    DEBUG(0, "DEBUG", false),
    TRACE(10, "TRACE", false),
    INFO(20, "INFO", false),
    WARNING(30, "WARNING", false),
    ERROR(40, "ERROR", true);



    private final int level;
    private final String display;
    private final boolean outputAsError;

    LoggingLevel(int level, String display, boolean outputAsError) {
        this.level = level;
        this.display = display;
        this.outputAsError = outputAsError;
    }

    public int getLevel() {
        return level;
    }

    public String getDisplay() {
        return display;
    }

    public boolean shuldOutputAsError() {
        return outputAsError;
    }
}
