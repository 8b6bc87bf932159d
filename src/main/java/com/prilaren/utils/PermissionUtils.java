/*
 * Checks and requests Android runtime permissions and decides whether the app may draw overlay
 * windows. hasPermissions and requestPermission wrap the AndroidX compat helpers.
 * hasOverlayPermission picks a strategy by SDK level: it returns true before KitKat and uses a
 * reflective AppOpsManager query from KitKat through Lollipop MR1. Marshmallow through Nougat use
 * Settings.canDrawOverlays, and from Oreo on the answer combines canDrawOverlays with the app-op
 * mode.
 */
package com.prilaren.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionUtils {

    /**
     * 请求权限
     *
     * @param permission { Manifest.permission.WRITE_EXTERNAL_STORAGE }
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // The request is skipped when AppContext.context is null, even though only the passed
        // activity is used to make it.
        if (AppContext.context == null) {
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * 检查权限是否打开
     *
     * @param permissions { Manifest.permission.WRITE_EXTERNAL_STORAGE }
     * @return true if permission granted
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted. An empty array passes the loop and
        // yields true, while a null array throws NullPointerException.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Every exception from the reflective lookups or from the invoked call is caught below
            // and reported as false.
            try {
                Class clazz = Class.forName("android.content.Context");
                Field fieldService = clazz.getDeclaredField("APP_OPS_SERVICE");
                fieldService.setAccessible(true);
                // APP_OPS_SERVICE is a static field, so the argument to get is ignored; a value
                // that is not a String is treated as no permission.
                Object object = fieldService.get(clazz);
                if (!(object instanceof String)) {
                    return false;
                } else {
                    String str = (String) object;
                    Method methodGetSystem = clazz.getMethod("getSystemService", new Class[]{String.class});
                    object = methodGetSystem.invoke(context, new Object[]{str});
                    clazz = Class.forName("android.app.AppOpsManager");
                    Field fieldModeAllowed = clazz.getDeclaredField("MODE_ALLOWED");
                    fieldModeAllowed.setAccessible(true);
                    Method method = clazz.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                    // 24 is the hidden op code OP_SYSTEM_ALERT_WINDOW
                    Object result = method.invoke(object, new Object[]{Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()});
                    int type = (Integer) result;
                    // Granted only when checkOp returns exactly the reflectively read
                    // MODE_ALLOWED. Any other mode yields false, unlike the Oreo branch, which
                    // also accepts MODE_IGNORED.
                    return type == fieldModeAllowed.getInt(clazz);
                }
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean result = true;
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return false;
            }
            // The mode is fetched first but is only consulted when canDrawOverlays is false.
            // MODE_ALLOWED and MODE_IGNORED both count as granted, and other modes count as
            // denied.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getPackageName());
            if (Settings.canDrawOverlays(context)) {
                result = true;
            } else if (mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED) {
                result = true;
            } else {
                result = false;
            }
            return result;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }
}
