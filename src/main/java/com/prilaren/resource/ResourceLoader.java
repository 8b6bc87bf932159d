package com.prilaren.resource;

/**
 * Hands the caller its resource load; force is true for the first load in this process.
 */
public class ResourceLoader {
    private static boolean loaded;

    public interface Callback {
        void onLoad(boolean force);
    }

    public static void load(Callback callback) {
        boolean force;
        synchronized (ResourceLoader.class) {
            force = !loaded;
            loaded = true;
        }
        callback.onLoad(force);
    }
}
