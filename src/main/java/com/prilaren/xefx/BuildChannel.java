/*
 * Channel constants; CURRENT_VERSION selects the build, compared with equals in BaseApp.
 */
package com.prilaren.xefx;

public final class BuildChannel {

    public final static Integer VERSION_GLOBAL = 0;
    public final static Integer VERSION_CN = 1;

    public final static Integer CURRENT_VERSION = VERSION_GLOBAL;
}
