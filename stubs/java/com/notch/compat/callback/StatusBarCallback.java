package com.notch.compat.callback;

import com.notch.compat.model.StatusBarInfo;

/**
 * Stand-in for the notch-compat library's callback.
 */
public interface StatusBarCallback {
    void onResult(StatusBarInfo info);
}
