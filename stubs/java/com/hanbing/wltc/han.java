package com.hanbing.wltc;

import android.app.Activity;

/**
 * Stand-in for a foreign call injected into MainActivity.onCreate (no library serves it and it
 * has no visible purpose in the app). It does nothing.
 */
public class han {

    public static void diaoyon(Activity activity) {
    }
}
