package com.prilaren.resource;

/**
 * Builds the URLs of configs and resources on the resource server. The server's base URL is the
 * system property resource.base.url (default http://127.0.0.1:8765/): configs live under
 * "<base>config/", resources under "<base>res/", another project's files under "<base><project>/".
 */
public class ResourceUrlBuilder {
    public static final String BASE_URL_PROPERTY = "resource.base.url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";

    private static final ResourceUrlBuilder instance = new ResourceUrlBuilder();
    private volatile Runnable errorCallback;

    public static ResourceUrlBuilder getInstance() {
        return instance;
    }

    private ResourceUrlBuilder() {
    }

    public String getBaseUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return base.endsWith("/") ? base : base + "/";
    }

    public String buildUrl(boolean isConfig, String relPath) {
        return getBaseUrl() + (isConfig ? "config/" : "res/") + trim(relPath);
    }

    public String getResUrl(boolean isConfig, String relPath) {
        return buildUrl(isConfig, relPath);
    }

    public String getUrl(boolean isConfig, String relPath) {
        return buildUrl(isConfig, relPath);
    }

    public String getProjectResUrl(String project, String relPath) {
        return getBaseUrl() + project + "/" + trim(relPath);
    }

    /**
     * The callback runs, on the failing download's thread, each time a download from the server
     * fails; null removes it.
     */
    public void setErrorCallback(Runnable callback) {
        errorCallback = callback;
    }

    public void onDownloadError(String url) {
        Runnable callback = errorCallback;
        if (callback != null) {
            callback.run();
        }
    }

    private static String trim(String relPath) {
        return relPath.startsWith("/") ? relPath.substring(1) : relPath;
    }
}
