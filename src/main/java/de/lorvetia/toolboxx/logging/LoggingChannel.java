/*
 * Keeps one LoggingChannel per name and creates it on first lookup. A block list of names lets a
 * channel be blocked before it exists. Its block flag is set when it is created, or updated when
 * blockChannel is called later.
 */
package de.lorvetia.toolboxx.logging;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is used for separated logging channels
 */
public class LoggingChannel {
    private static HashMap<String, LoggingChannel> channels = new HashMap<>();
    /**
     * Read when a channel is created, so blocking a name before its first lookup still takes
     * effect.
     */
    private static ArrayList<String> blockedChannels = new ArrayList<>();

    public ArrayList<LogReceiver> subscribers = new ArrayList<>();

    private String displayName;
    boolean isBlocked = false;

    public String getDisplayName() {
        return displayName;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void subscribeToChannel(LogReceiver receiver) {
        if (!subscribers.contains(receiver))
            subscribers.add(receiver);
    }

    static LoggingChannel getChannel(String name) {
        LoggingChannel ch = channels.get(name);
        if (ch != null)
            return ch;

        ch = new LoggingChannel();
        ch.displayName = name;
        ch.isBlocked = blockedChannels.contains(name);
        channels.put(name, ch);
        return ch;
    }

    static void blockChannel(String name) {
        // The name is recorded even when the channel already exists, so a later lookup also
        // returns a blocked channel.
        blockedChannels.add(name);
        LoggingChannel ch = channels.get(name);
        if (ch != null)
            ch.isBlocked = true;
    }
}
