/*
 * Detects a stalled main thread by posting a message that increments tick through TickHandler,
 * sleeping five seconds, then checking whether tick moved. If it did not, the watchdog records an
 * ANR with the main thread's stack and the current activity name from CrashDebugger.
 * lastReportedTick keeps one long stall from being reported on every loop: a tick stuck at 7 is
 * reported once, and the next pass sees 7 again and skips it.
 */
package com.prilaren.crash;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class AnrWatchdog implements Runnable {

    private final long timeoutMillis;
    /**
     * Written only by TickHandler on the main looper and read here on the watchdog thread;
     * volatile makes the update visible across the two.
     */
    volatile int tick;
    private volatile int lastReportedTick;
    private Handler handler;

    AnrWatchdog() {
        this.timeoutMillis = 5000;
        tick = 0;
        lastReportedTick = -1;
        handler = new TickHandler(this, Looper.getMainLooper());
    }

    @Override
    public void run() {
        // 向主线程发消息使tick加1，睡眠5秒后检查tick是否变化
        while (true) {
            int tickBefore = tick;
            handler.sendMessage(Message.obtain());

            try {
                // An interrupt only cuts the sleep short; it does not end the loop, which runs for
                // the life of the process.
                Thread.currentThread().sleep(timeoutMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 主线程没有执行到tick+1操作的时候
            if (tick == tickBefore && tick != lastReportedTick) {
                Log.e("CrashDebugger", "run: ANR happened");
                lastReportedTick = tick;
                Thread ui = Looper.getMainLooper().getThread();
                try {
                    CrashRecorder.getInstance().recordAnr(CrashDebugger.getCurrentActivity(), ui.getStackTrace());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
