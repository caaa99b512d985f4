/*
 * Turns a message into one timestamped line that carries the channel name and the level, then
 * hands it to receivers. Every instance and static shortcut funnels into the static log method,
 * where instances supply their fixed channel and static callers pass one in. The minimum level,
 * the receiver list and the date format are static, so each setter changes output for every Logger
 * at once. The receiver list starts with one console receiver, and a message is dropped if its
 * level is below the threshold or its channel is blocked.
 */
package de.lorvetia.toolboxx.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Logging class to log events to an interface or console (default)
 */
public class Logger {
    private static final LoggingChannel DEFAULT_CHANNEL = LoggingChannel.getChannel("Default");
    /**
     * Minimum numeric level that gets printed. It starts at 0, so every level including DEBUG
     * passes until changed.
     */
    private static int LOGGING_LEVEL = 0;
    private static ArrayList<LogReceiver> LOG_RECEIVERS = new ArrayList<>();
    static {
        LOG_RECEIVERS.add(new SysoutLogReceiver());
    }

    private static DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private LoggingChannel channel;

    public Logger(LoggingChannel channel) {
        this.channel = channel;
    }

    public void debug(String message) {
        log(LoggingLevel.DEBUG, message);
    }

    public void trace(String message) {
        log(LoggingLevel.TRACE, message);
    }

    public void info(String message) {
        log(LoggingLevel.INFO, message);
    }

    public void warning(String message) {
        log(LoggingLevel.WARNING, message);
    }

    public void error(String message) {
        log(LoggingLevel.ERROR, message);
    }

    public void log(LoggingLevel level, String message) {
        log(level, channel, message);
    }

    public static void debug(LoggingChannel channel, String message) {
        log(LoggingLevel.DEBUG, channel, message);
    }

    public static void trace(LoggingChannel channel, String message) {
        log(LoggingLevel.TRACE, channel, message);
    }

    public static void info(LoggingChannel channel, String message) {
        log(LoggingLevel.INFO, channel, message);
    }

    public static void warning(LoggingChannel channel, String message) {
        log(LoggingLevel.WARNING, channel, message);
    }

    public static void error(LoggingChannel channel, String message) {
        log(LoggingLevel.ERROR, channel, message);
    }

    public static void log(LoggingLevel level, LoggingChannel channel, String message) {
        // The threshold check runs first, so dropped messages are never formatted. After
        // setLoggingLevel(INFO) the threshold is 20, so DEBUG (0) and TRACE (10) return here while
        // INFO (20) passes because the test is strictly less-than.
        if (level.getLevel() < LOGGING_LEVEL)
            return;

        // A null channel falls back to the "Default" channel, and that channel's block flag and
        // subscribers then apply.
        if (channel == null)
            channel = DEFAULT_CHANNEL;

        if (channel.isBlocked)
            return;

        // Builds lines shaped like "<date> | [Net] WARNING: timeout" from the current DATE_FORMAT,
        // channel display name, level display text and message.
        StringBuilder line = new StringBuilder();
        line.append(DATE_FORMAT.format(new Date()));
        line.append(" | [");
        line.append(channel.getDisplayName());
        line.append("] ");
        line.append(level.getDisplay());
        line.append(": ");
        line.append(message);
        String lineString = line.toString();

        // Global receivers get the line before the channel's subscribers, so a receiver registered
        // in both places gets it twice.
        for (LogReceiver receiver : LOG_RECEIVERS) {
            receiver.printLine(level, lineString);
        }

        for (LogReceiver receiver : channel.subscribers) {
            receiver.printLine(level, lineString);
        }
    }

    public static void disableLogging() {
        // 1000 exceeds every level value (the highest is 40), so all messages fail the threshold
        // until setLoggingLevel is called again.
        LOGGING_LEVEL = 1000;
    }

    public static void setLoggingLevel(LoggingLevel level) {
        LOGGING_LEVEL = level.getLevel();
    }

    public static void addLoggingTarget(LogReceiver receiver) {
        // Duplicates are detected with equals, so adding the same receiver again does nothing.
        if (!LOG_RECEIVERS.contains(receiver)) {
            LOG_RECEIVERS.add(receiver);
        }
    }

    public static void disableSysOutLogging() {
        // Scans the whole list, keeps the last SysoutLogReceiver it finds and removes only that
        // one.
        LogReceiver target = null;
        for (LogReceiver lr : LOG_RECEIVERS) {
            if (lr instanceof SysoutLogReceiver)
                target = lr;
        }
        if (target != null)
            LOG_RECEIVERS.remove(target);
    }

    public static void setDateFormat(DateFormat dateFormat) {
        DATE_FORMAT = dateFormat;
    }

    public static LoggingChannel getChannel(String name) {
        return LoggingChannel.getChannel(name);
    }

    public static void blockChannel(String name) {
        LoggingChannel.blockChannel(name);
    }

}
