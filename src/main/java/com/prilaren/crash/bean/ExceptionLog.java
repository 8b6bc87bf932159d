/*
 * JSON record of one Java exception, with a comparison by content and a printable form of its
 * stack.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Objects;

/**
 * A Java exception: its class, message and stack.
 */
public class ExceptionLog {
    public String exceptionClass;
    public String message;
    public StackTraceElement[] stackTraces;

    public ExceptionLog() {
    }

    public ExceptionLog(String exceptionClass, String message, StackTraceElement[] stackTraces) {
        this.exceptionClass = exceptionClass;
        this.message = message;
        this.stackTraces = stackTraces;
    }

    /**
     * Same class, message and stack.
     */
    public boolean equalsObj(ExceptionLog other) {
        // Compares by content, not identity: a null field matches only null, and stacks must match
        // frame by frame.
        return other != null && Objects.equals(exceptionClass, other.exceptionClass)
                && Objects.equals(message, other.message) && Arrays.equals(stackTraces, other.stackTraces);
    }

    @JsonIgnore
    public String getStackTraceContent() {
        // exceptionClass must not be null here, since the StringBuilder constructor throws on
        // null; a null message prints as "null". The output is "java.lang.IllegalStateException:
        // msg" followed by one "\tat frame" line per element.
        StringBuilder sb = new StringBuilder(exceptionClass).append(": ").append(message);
        if (stackTraces != null) {
            for (StackTraceElement element : stackTraces) {
                sb.append("\n\tat ").append(element);
            }
        }
        return sb.toString();
    }
}
