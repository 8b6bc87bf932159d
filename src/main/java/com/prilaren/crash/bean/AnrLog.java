/*
 * Record of one main-thread stall, stored as JSON through Jackson. The public fields are the
 * stored data, and the two helpers compare a record and print it.
 */
package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Objects;

/**
 * A main-thread stall: the resumed activity and the main thread's stack at that moment.
 */
public class AnrLog {
    public String activity;
    public StackTraceElement[] stackTraces;

    /**
     * This no-argument constructor lets Jackson build the object when reading the JSON back.
     */
    public AnrLog() {
    }

    public AnrLog(String activity, StackTraceElement[] stackTraces) {
        this.activity = activity;
        this.stackTraces = stackTraces;
    }

    /**
     * Same activity and stack.
     */
    public boolean equalsObj(AnrLog other) {
        // Arrays.equals compares the frames element by element, so two stalls match only with
        // identical stacks. Two null stacks also match.
        return other != null && Objects.equals(activity, other.activity)
                && Arrays.equals(stackTraces, other.stackTraces);
    }

    /**
     * Kept out of the JSON. A null activity prints as "null", and a null stack prints the activity
     * line alone.
     */
    @JsonIgnore
    public String getStackTraceContent() {
        StringBuilder sb = new StringBuilder(String.valueOf(activity));
        if (stackTraces != null) {
            for (StackTraceElement element : stackTraces) {
                sb.append("\n\tat ").append(element);
            }
        }
        return sb.toString();
    }
}
