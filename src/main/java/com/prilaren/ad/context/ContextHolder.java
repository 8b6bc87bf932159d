/*
 * Eagerly created singleton whose refreshContext copies AdManager's current context into a private
 * field, replacing the previous one.
 */
package com.prilaren.ad.context;

import android.content.Context;

import com.prilaren.ad.AdManager;

public class ContextHolder {

    private static ContextHolder instance = new ContextHolder();

    public static ContextHolder getInstance() {
        return instance;
    }

    private Context context;

    public void refreshContext() {
        context = AdManager.getInstance().getContext();
    }

}
