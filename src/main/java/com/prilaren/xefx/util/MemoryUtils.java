package com.prilaren.xefx.util;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.prilaren.utils.AppContext;

public class MemoryUtils {

    private static final MemoryUtils instance = new MemoryUtils();

    public static MemoryUtils getInstance() {
        return instance;
    }

    /** Drops Glide's in-memory image cache (main thread only) and asks for a collection. */
    public void release() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(AppContext.context).clearMemory();
        }
        System.gc();
    }
}
