package com.prilaren.utils;

import android.content.Context;

import com.prilaren.resource.ResourceUrlBuilder;

/**
 * The application context for the company libraries, set by BaseApp.onCreate before any library
 * starts, and the URL of a resource on the resource server.
 */
public class AppContext {

    public static Context context;

    /**
     * Full URL of a resource file, e.g. "textedit/font/a.ttf", on the resource server.
     */
    public static String getUrl(String relativePath) {
        return ResourceUrlBuilder.getInstance().buildUrl(false, relativePath);
    }
}
