/*
 * Holds a single boolean setting, openHotMusic.
 */
package com.prilaren.pluggingartifacts.bean;

public class PulselyConfig {

    public boolean openHotMusic;
}
