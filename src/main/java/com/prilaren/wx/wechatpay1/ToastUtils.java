/*
 * Shows a short toast using the context held in AppContext.context.
 */
package com.prilaren.wx.wechatpay1;

import android.os.Looper;
import android.widget.Toast;

import com.prilaren.utils.AppContext;

public class ToastUtils {

    public static void showToast(final String message) {
        // A thread with no Looper cannot show a toast directly, so the toast is posted to the main
        // thread. Any thread that has a Looper, not only the main one, shows it in place.
        if(Looper.myLooper() == null){
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.context, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(AppContext.context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
