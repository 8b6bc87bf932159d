/*
 * Checks for an asset by listing its folder rather than opening the file, so a name that is itself
 * a subfolder also counts as present.
 */
package com.prilaren.texteditassist.bitmap;

import com.prilaren.utils.AppContext;

import java.io.IOException;

public class AssetFileUtils {

    /** True when the asset folder dir lists name. */
    public static boolean assetExists(String name, String dir) {
        // A null name returns false before the assets are touched.
        if (name == null) {
            return false;
        }
        try {
            String[] names = AppContext.context.getAssets().list(dir);
            if (names != null) {
                for (String n : names) {
                    if (name.equals(n)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            // A listing error is printed and treated as the asset being absent.
            e.printStackTrace();
        }
        return false;
    }
}
