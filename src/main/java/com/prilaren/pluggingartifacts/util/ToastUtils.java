/*
 * Shows an on-screen toast message by delegating to the shared ToastUtil helper.
 */
package com.prilaren.pluggingartifacts.util;

import com.prilaren.xefx.util.ToastUtil;

public class ToastUtils {

    public static void showToast(String msg) {
        ToastUtil.show(msg);
    }
}
