/*
 * Writes ERROR lines to standard error and TRACE, INFO and WARNING lines to standard output; DEBUG
 * matches no case, so it prints nothing.
 */
package de.lorvetia.toolboxx.logging;

/**
 * Implementation of LogReceiver that uses sysout and syserr
 */
public class SysoutLogReceiver implements LogReceiver {

    @Override
    public void printLine(LoggingLevel level, String line) {
        switch (level) {
            case ERROR:
                System.err.println(line);
                break;
            case TRACE:
            case INFO:
            case WARNING:
                System.out.println(line);
                break;
        }
    }
}
