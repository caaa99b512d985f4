package de.lorvetia.toolboxx.logging;

/**
 * Receives formatted log lines, either as a global logging target or as a channel subscriber
 */
public interface LogReceiver {
    /**
     * Called once per line, after level and channel blocking have already been checked.
     */
    void printLine(LoggingLevel level, String line);
}
