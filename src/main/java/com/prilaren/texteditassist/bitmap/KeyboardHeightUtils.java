package com.prilaren.texteditassist.bitmap;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Reports the soft keyboard's height whenever the activity's visible area changes.
 */
public class KeyboardHeightUtils {

    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(int keyboardHeight, boolean show, View keyboardView);
    }

    public static void listenKeyboardHeight(Activity activity, KeyboardHeightListener listener) {
        View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            decor.getWindowVisibleDisplayFrame(visible);
            int height = decor.getRootView().getHeight() - visible.bottom;
            // Less than an eighth of the screen is a system bar, not a keyboard.
            boolean show = height > decor.getRootView().getHeight() / 8;
            listener.onKeyboardHeightChanged(show ? height : 0, show, decor);
        });
    }
}
