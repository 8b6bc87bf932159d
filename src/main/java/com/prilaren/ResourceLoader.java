package com.prilaren;

import android.app.Application;

/**
 * Holds the application for the libraries that load bundled and downloaded resources.
 */
public class ResourceLoader {

    public static final ResourceLoader instance = new ResourceLoader();

    private Application application;

    private ResourceLoader() {
    }

    public void init(Application application) {
        this.application = application;
    }
}
