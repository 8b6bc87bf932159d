package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * One recorded crash (type 0, with exception) or ANR (type 1, with anr), kept in
 * debug_crash_record.json.
 */
public class CrashLog {
    public int type;
    public long lastCrashTime;
    public int crashCount;
    public boolean resolved;
    public ExceptionLog exception;
    public AnrLog anr;

    @JsonIgnore
    public String getStackTraceContent() {
        if (type == 0) {
            return exception == null ? "" : exception.getStackTraceContent();
        }
        return anr == null ? "" : anr.getStackTraceContent();
    }
}
