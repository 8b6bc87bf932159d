package com.prilaren.feedback;

/**
 * Stand-in for the feedback SDK's version switch (domestic or global feedback service).
 */
public enum FeedbackVersion {
    VERSION_CN,
    VERSION_GLOBAL
}
