/*
 * Keeps a deduplicated list of crash and ANR records, loaded once from debug_crash_record.json in
 * the app's files directory and rewritten in full after each change. Public calls hand work to a
 * single-thread executor, so saves and queries run in submission order off the caller's thread.
 * The methods that change the list are synchronized on the instance. Records with type 0 hold an
 * ExceptionLog and type 1 an AnrLog; a repeat of an equal log updates the existing record's count
 * and time instead of adding a new record.
 */
package com.prilaren.crash;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.crash.bean.AnrLog;
import com.prilaren.crash.bean.CrashLog;
import com.prilaren.crash.bean.ExceptionLog;
import com.prilaren.utils.AppContext;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CrashRecorder {
    private static final String TAG = CrashRecorder.class.getSimpleName();

    /**
     * Shared by the executor tasks; items are added only inside synchronized methods.
     */
    private List<CrashLog> records;
    private ExecutorService executor;

    /**
     * Orders records newest first by lastCrashTime. For records with times 100 and 200,
     * compare(100, 200) returns a positive value, placing 200 ahead.
     */
    private Comparator<CrashLog> timeComparator = new Comparator<CrashLog>() {
        @Override
        public int compare(CrashLog o1, CrashLog o2) {
            return Long.compare(o2.lastCrashTime, o1.lastCrashTime);
        }
    };

    private static CrashRecorder instance;

    /**
     * Creates the instance lazily under the class lock. The first call reads the saved file
     * through AppContext.context; if loading throws, the list starts empty.
     */
    public static synchronized CrashRecorder getInstance() {
        if (instance == null) {
            instance = new CrashRecorder();
        }
        return instance;
    }

    private CrashRecorder() {
        this.executor = Executors.newFixedThreadPool(1);
        records = loadRecords();
    }

    /**
     * A missing file, unreadable content or a parse error all yield an empty list, which the next
     * successful save writes over the file.
     */
    private List<CrashLog> loadRecords() {
        try {
            File save = new File(AppContext.context.getFilesDir(), "debug_crash_record.json");
            if (!save.exists()) {
                return new LinkedList<>();
            }

            String content = FileUtils.readFile(save.getPath());
            return JsonUtils.fromJson(content, new TypeReference<LinkedList<CrashLog>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedList<>();
        }
    }

    /**
     * Serialises the whole list to the same file and returns the write result, or false on any
     * exception.
     */
    private synchronized boolean saveRecords() {
        try {
            if (records == null) {
                return true;
            }
            File save = new File(AppContext.context.getFilesDir(), "debug_crash_record.json");
            return FileUtils.writeFile(JsonUtils.toJson(records), save.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 用于记录java堆栈崩溃
     */
    public void recordCrash(final Throwable throwable, final ResultCallback<Boolean> callback) {
        if (throwable == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                CrashLog log = findOrCreateCrashLog(throwable);
                boolean write = saveRecords();
                Log.i(TAG, "run: recordCrash --> " + throwable.getClass().getSimpleName() + "  write --> " + write);
                if (callback != null) {
                    callback.onResult(write);
                }
            }
        });
    }

    /**
     * A null class name or message becomes an empty string before the ExceptionLog is built, and
     * the first type-0 record with an equal exception is reused. Either way the record is marked
     * unresolved, stamped with the current time, and has its count raised by one.
     */
    private synchronized CrashLog findOrCreateCrashLog(Throwable throwable) {
        StackTraceElement[] stackTraces = throwable.getStackTrace();
        String className = throwable.getClass().getCanonicalName();
        String data = throwable.getMessage();
        if (className == null) {
            className = "";
        }
        if (data == null) {
            data = "";
        }
        ExceptionLog exceptionLog = new ExceptionLog(className, data, stackTraces);

        CrashLog log = null;
        for (CrashLog record : records) {
            if (record.type == 0) {
                if (record.exception != null && record.exception.equalsObj(exceptionLog)) {
                    log = record;
                    break;
                }
            }
        }
        if (log == null) {
            // make new
            log = new CrashLog();
            log.exception = exceptionLog;
            records.add(log);
        }
        log.type = 0;
        log.lastCrashTime = System.currentTimeMillis();
        log.crashCount += 1;
        log.resolved = false;
        return log;
    }

    /**
     * 用于记录分析时发现的卡顿
     */
    public void recordAnr(final String name, final StackTraceElement[] stackTraces) {
        if (stackTraces == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CrashLog log = findOrCreateAnrLog(name == null? "" :name, stackTraces);
                boolean write = saveRecords();
                Log.i(TAG, "run: recordANR --> " + name + "  write --> " + write);
            }
        });
    }

    /**
     * Mirrors the crash lookup for type-1 records: an equal AnrLog reuses the record, and a
     * resolved ANR that recurs is reopened.
     */
    private synchronized CrashLog findOrCreateAnrLog(String name, StackTraceElement[] stackTraces) {
        AnrLog anrLog = new AnrLog(name, stackTraces);
        CrashLog log = null;
        for (CrashLog record : records) {
            if (record.type == 1) {
                if (record.anr != null && record.anr.equalsObj(anrLog)) {
                    log = record;
                    break;
                }
            }
        }
        if (log == null) {
            // make new
            log = new CrashLog();
            log.anr = anrLog;
            records.add(log);
        }
        log.type = 1;
        log.lastCrashTime = System.currentTimeMillis();
        log.crashCount += 1;
        log.resolved = false;
        return log;
    }

    /**
     * Queues a save behind any pending record tasks, so it writes the state those tasks leave.
     */
    public void flush(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean write = saveRecords();
                Log.i(TAG, "run: flush --> " + write);
            }
        });
    }

    /**
     * @param isCrash true for crash-record, false for anr-record
     */
    public synchronized void queryRecords(final ResultCallback<List<CrashLog>> callback, final boolean resolved, final boolean isCrash) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<CrashLog> temp;
                if (records == null) {
                    temp = new ArrayList<>(1);
                } else {
                    temp = new ArrayList<>();
                    for (CrashLog record : records) {
                        if (record.resolved == resolved) {
                            if ((record.type == 0) == isCrash) {
                                temp.add(record);
                            }
                        }
                    }
                    Collections.sort(temp, timeComparator);
                }
                if (callback != null) {
                    callback.onResult(temp);
                }
            }
        });
    }

}
