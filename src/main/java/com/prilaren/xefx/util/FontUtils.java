package com.prilaren.xefx.util;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FontUtils {

    private static final Map<String, Typeface> cache = new HashMap<>();

    /** Typeface from a font file, kept per path; null when the file is missing or unreadable. */
    public static synchronized Typeface getTypeface(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        Typeface typeface = cache.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(path);
                cache.put(path, typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }

    public static Typeface loadTypeface(String path) {
        return getTypeface(path);
    }
}
