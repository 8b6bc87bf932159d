package com.prilaren.feedback;

/**
 * Stand-in for the feedback SDK's version switch (the domestic feedback service).
 */
public enum FeedbackVersion {
    VERSION_CN
}
