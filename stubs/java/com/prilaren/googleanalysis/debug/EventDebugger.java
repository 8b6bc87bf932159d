package com.prilaren.googleanalysis.debug;

/**
 * Stand-in for the analytics debug switch: it only keeps whether event debugging is on.
 */
public class EventDebugger {

    private static boolean enabled;

    public static void init(boolean enabled) {
        EventDebugger.enabled = enabled;
    }
}
