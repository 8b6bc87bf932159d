/*
 * Runs on the looper it is given, which is the main looper in AnrWatchdog, and bumps the
 * watchdog's tick once per message; a moving count shows that the looper is still processing.
 */
package com.prilaren.crash;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TickHandler extends Handler {
    final AnrWatchdog watchdog;

    TickHandler(AnrWatchdog watchdog, Looper looper) {
        super(looper);
        this.watchdog = watchdog;
    }

    @Override
    public void handleMessage(Message msg) {
        watchdog.tick += 1;
    }
}
