package com.prilaren.xefx.util;

import android.os.Looper;
import android.widget.Toast;

import com.prilaren.utils.AppContext;

public class ToastUtil {

    /** Short toast with the app context; from a worker thread it is posted to the main thread. */
    public static void show(String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtil.post(() -> show(msg));
            return;
        }
        Toast.makeText(AppContext.context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        show(msg);
    }
}
