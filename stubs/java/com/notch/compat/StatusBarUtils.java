package com.notch.compat;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.notch.compat.callback.StatusBarCallback;
import com.notch.compat.model.StatusBarInfo;
import com.notch.compat.model.StatusBarMode;

/**
 * Stand-in for the notch-compat library: sets the window to full screen when asked and, once the
 * window is laid out, reports the display cutout's top inset (0 without a cutout).
 */
public class StatusBarUtils {

    public static void applyStatusBar(Activity activity, StatusBarMode mode, StatusBarCallback callback) {
        if (mode == StatusBarMode.FULL_SCREEN) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        View decor = activity.getWindow().getDecorView();
        decor.post(() -> {
            int height = 0;
            WindowInsets insets = decor.getRootWindowInsets();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    height = cutout.getSafeInsetTop();
                }
            }
            callback.onResult(new StatusBarInfo(height));
        });
    }
}
