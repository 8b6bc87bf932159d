/*
 * Shows toasts through the app's ToastUtil, resolving a resource id with the application context;
 * showToast is another name for show(int).
 */
package com.prilaren.texteditassist.bitmap;

import com.prilaren.utils.AppContext;
import com.prilaren.xefx.util.ToastUtil;

/**
 * Short toasts from text or string resources.
 */
public class ToastUtils {

    public static void show(String msg) {
        ToastUtil.show(msg);
    }

    public static void show(int resId) {
        ToastUtil.show(AppContext.context.getString(resId));
    }

    public static void showToast(int resId) {
        show(resId);
    }
}
