/*
 * Callback with one no-argument method, which TipDialog calls whenever it is dismissed.
 */
package com.prilaren.pluggingartifacts.dialog;

public interface ActionCallback {
    public void onAny();
}
