/*
 * Opens asset streams through the app-wide context. load simply calls open, and exists tests a
 * path by trying to open it.
 */
package com.prilaren.texteditassist.bitmap;

import com.prilaren.utils.AppContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files from the app's assets. instance and loader are the same reader.
 */
public class AssetChecker {

    public static final AssetChecker instance = new AssetChecker();
    public static final AssetChecker loader = instance;

    public InputStream open(String path) throws IOException {
        return AppContext.context.getAssets().open(path);
    }

    public InputStream load(String path) throws IOException {
        return open(path);
    }

    public boolean exists(String path) {
        // Opening is the test: any IOException, including a missing file, gives false, and the
        // stream is closed right away.
        try (InputStream is = open(path)) {
            return is != null;
        } catch (IOException e) {
            return false;
        }
    }
}
