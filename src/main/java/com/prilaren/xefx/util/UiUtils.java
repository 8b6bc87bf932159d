/*
 * Shows or hides the soft keyboard for a view, and hides the navigation bar of an Activity's
 * window by setting system UI flags on its decor view. Null views are ignored.
 */
package com.prilaren.xefx.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class UiUtils {

    public static void showKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // Focus is requested after the keyboard calls, so the input connection goes to this view.
        v.requestFocus();
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden by the window token of the view, so any view in the same window
        // works.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Does nothing at API 11 and below, or when the context is not an Activity. Between API 12 and
     * 18 only the navigation bar is hidden. From API 19 the sticky immersive flag is added too, so
     * bars shown by a swipe hide again on their own.
     */
    public static void setFullscreenUi(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            if (context == null || !(context instanceof Activity)) {
                return;
            }
            View v = ((Activity) context).getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions.
            if (context == null || !(context instanceof Activity)) {
                return;
            }
            Window window = ((Activity) context).getWindow();
            if (window == null) {
                return;
            }
            View decorView = window.getDecorView();
            // setSystemUiVisibility replaces the decor view's current flags, so any flags set
            // earlier by other code are cleared.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
