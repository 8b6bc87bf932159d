package com.notch.compat.model;

/**
 * Stand-in for the notch-compat library's status bar modes.
 */
public enum StatusBarMode {
    FULL_SCREEN
}
