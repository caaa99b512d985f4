/*
 * Checks level filtering, channel subscribers and blocking in the static Logger. A target added
 * with addLoggingTarget gets lines from every channel, while a subscriber gets only its own
 * channel's lines. The level is global, so finally sets it back to DEBUG.
 */
package de.lorvetia.toolboxx.logging;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

class LoggerTest {

    @Test
    void levelsChannelsAndReceivers() {
        List<String> global = new ArrayList<>();
        List<String> subscribed = new ArrayList<>();
        Logger.addLoggingTarget((level, line) -> global.add(line));
        LoggingChannel channel = Logger.getChannel("LoggerTest");
        channel.subscribeToChannel((level, line) -> subscribed.add(level + " " + line));
        Logger logger = new Logger(channel);
        try {
            Logger.setLoggingLevel(LoggingLevel.INFO);
            // DEBUG is below INFO, so this line reaches neither list.
            logger.debug("hidden");
            logger.info("shown");
            // A null channel logs under Default.
            Logger.warning(null, "default channel");
            assertEquals(2, global.size());
            // Each line is a date (dd.mm.yyyy), the time, then "| [channel] LEVEL: message".
            assertTrue(global.get(0).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d \\| \\[LoggerTest\\] INFO: shown"), global.get(0));
            assertTrue(global.get(1).endsWith("| [Default] WARNING: default channel"), global.get(1));
            assertEquals(1, subscribed.size());
            assertTrue(subscribed.get(0).startsWith("INFO ") && subscribed.get(0).endsWith("INFO: shown"));

            Logger.blockChannel("LoggerTest");
            // Blocking by name silences even error lines for both receivers.
            logger.error("blocked");
            assertTrue(channel.isBlocked());
            // a channel blocked before it is made starts blocked
            Logger.blockChannel("LoggerTestLater");
            Logger.error(Logger.getChannel("LoggerTestLater"), "blocked too");
            assertEquals(2, global.size());
            assertEquals(1, subscribed.size());
        } finally {
            Logger.setLoggingLevel(LoggingLevel.DEBUG);
        }
    }
}
