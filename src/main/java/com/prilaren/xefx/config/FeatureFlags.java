/*
 * getEnabled returns false; nothing in this class ever changes enabled.
 */
package com.prilaren.xefx.config;

public class FeatureFlags {

    private static boolean enabled = false;

    public static boolean getEnabled() {
        return enabled;
    }
}
