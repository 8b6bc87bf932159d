package com.prilaren.feedback.message;

/**
 * Stand-in for the feedback SDK's message store. With no server there is no user id, so callers
 * fall back to their own.
 */
public class MessageManager {

    public static String getUserId() {
        return null;
    }
}
