/*
 * Sends error messages to Android's log under a fixed tag.
 */
package com.prilaren.pluggingartifacts.util;

import android.util.Log;

public class LogUtils {

    public static void logError(String msg) {
        Log.e("____________", msg);
    }
}
