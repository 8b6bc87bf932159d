/*
 * Loads the native media libraries when the class loads, then does process-wide startup in
 * onCreate. onCreate records the application context and build channel, and returns early in the
 * wallpaper process. It exits the process if shader setup fails. Otherwise it calls initComponents
 * and the subclass's initPlatform, then sets up the activity, debug menu and resource helpers.
 * initLibraries installs crash handling first, configures the SDK and pro state, registers the
 * feedback listener and moves slow work to a background thread.
 */
package com.prilaren.xefx;

import android.app.ActivityManager;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.prilaren.ResourceLoader;
import com.prilaren.SdkInitializer;
import com.prilaren.debugmenu.DebugMenu;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.pluggingartifacts.manager.AppSettings;
import com.prilaren.utils.AppContext;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.analytics.CrashReporter;
import com.prilaren.xefx.util.ActivityUtil;
import com.prilaren.xefx.util.BugCatcher;
import com.prilaren.xefx.util.CpuTierUtil;
import com.prilaren.xefx.util.FeedbackPrompt;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.StorageUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.cache.ConfigManager;

import java.util.List;

abstract public class BaseApp extends MultiDexApplication {

    public static boolean nativeLoaded = true;
    public static Context appContext;
    public static boolean isDomestic;

    static {
        // The libraries load in this order. An Error from any one skips the rest and clears
        // nativeLoaded, and startup carries on.
        try {
            System.loadLibrary("avcodec-57");
            System.loadLibrary("avfilter-6");
            System.loadLibrary("avutil-55");
            System.loadLibrary("swresample-2");
            System.loadLibrary("avformat-57");
            System.loadLibrary("native-lib");
        } catch (Error e) {
            nativeLoaded = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Compares Integer values with equals. Because CURRENT_VERSION is VERSION_GLOBAL, this is
        // false.
        isDomestic = BuildChannel.CURRENT_VERSION.equals(BuildChannel.VERSION_CN);
        // The wallpaper process only gets appContext and isDomestic set; none of the setup below
        // runs there.
        if (isWallpaperProcess()) {
            return;
        }

        // A native failure here is treated as an unsupported device: a toast is requested and the
        // process exits.
        try {
            EncryptShaderUtil.instance.init(appContext, true);
        } catch (Error e) {
            nativeLoaded = false;
            ToastUtil.show("This device is not supported by the app");
            System.exit(0);
            return;
        }

        AppContext.context = appContext;

        // Runs only after both context fields are assigned, because initLibraries reads
        // appContext.
        initComponents();

        initPlatform();
        ActivityUtil.init(this);
        DebugMenu.init(isDomestic, this);
        ResourceLoader.instance.init(this);
    }

    private static void scheduleDeferredInit() {
        ThreadUtil.execute(BaseApp::runDeferredInit);
    }

    /**
     * Settings loading, CPU config and temp cleanup run on a ThreadUtil worker so they don't block
     * onCreate.
     */
    private static void runDeferredInit() {
        AppSettings.getInstance().load();
        CpuTierUtil.loadCpuConfig();
        StorageUtil.clearTempDir();
    }

    abstract protected void initPlatform();

    protected void initComponents() {
        initLibraries();
    }

    public static void initLibraries() {
        // Crash Analytics
        CrashReporter.installCrashHandler();

        // Crash handlers are installed first so that failures in the setup that follows are
        // reported.
        BugCatcher.install();

        // no FirebaseCrashlytics in CN build.
        if (isDomestic) {
            // Only the CN channel turns Crashlytics collection off; the global build leaves it
            // unchanged.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        }

        Context context = appContext;
        SdkInitializer.init(context, AdConfigs.createAdConfig(context));
        ProManager.initialize(appContext);

        //意见反馈
        FeedbackManager.getInstance().setStateListener(state -> onFeedbackStateChanged(state));

        ConfigManager.refreshConfigs();


        // 延后执行的初始化工作
        scheduleDeferredInit();
        FeedbackPrompt.scheduleFeedbackDialog();
    }

    /**
     * Callback registered with FeedbackManager. It publishes each state change to the volatile
     * RuntimeState.state so other threads can read it.
     */
    private static void onFeedbackStateChanged(int state) {
        RuntimeState.state = state;
    }

    private boolean isWallpaperProcess() {
        // If the name can't be resolved, the result is "", which doesn't match, so full startup
        // runs.
        return "com.ryzenrise.seffct:wallpaper".equals(getProcessName(this));
    }

    private String getProcessName(Context context) {
        if (context == null) return "";
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) return "";
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            // Finds this process by matching its pid among the app's running processes.
            if (proInfo.pid == android.os.Process.myPid()) {
                return proInfo.processName;
            }
        }
        return "";
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes memory-pressure signals to Glide so its caches shrink or are emptied.
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }
}
