package com.prilaren.xefx.util;

/**
 * The name RateActivity uses; the toast is shown by ToastUtil.
 */
public class ToastUtils {

    public static void show(String msg) {
        ToastUtil.show(msg);
    }
}
