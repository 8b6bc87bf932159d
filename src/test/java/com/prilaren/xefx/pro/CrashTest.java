/*
 * Drives crashes on a worker thread through the crash handlers the app installs, then checks what
 * each leaves behind: the crash record file, Crashlytics' open-session files, the crash browser's
 * lists, the debug menu dialog and the CDN-error dialog after a failed download. The capturer ends
 * the process after collecting a crash, so refuseExit installs a SecurityManager that records the
 * exit status in exits and throws. Each exit attempt is therefore counted instead of stopping the
 * test JVM. Handlers and refuseExit must be set up before crashOnWorker runs. tearDown removes the
 * manager, restores the default uncaught handler and resets ProManager, so later tests don't
 * inherit this global state.
 */
package com.prilaren.xefx.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.capturer.CapturerManager;
import com.prilaren.crash.CrashRecorder;
import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.activity.MainActivity;
import com.prilaren.xefx.analytics.CrashReporter;
import com.prilaren.xefx.dialog.CdnErrorDialog;
import com.prilaren.xefx.dialog.DebugMenuDialog;
import com.prilaren.xefx.util.BugCatcher;
import com.prilaren.xefx.util.FeedbackPrompt;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;
import com.ryzenrise.seffct.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Crash capture and records, crash browser, the app's debug dialog, the CDN-error prompt. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class CrashTest {

    /**
     * Captured when the instance is built. JUnit 4 builds a new instance for each test method, so
     * this is the default handler from before that test installed the capturer or bug catcher.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Filled on the crashing worker thread inside checkExit and read by asserts on the test
     * thread, hence the concurrent list.
     */
    private final List<Integer> exits = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Without this, the refusing manager would stay installed and block every later
        // System.exit in the same JVM.
        System.setSecurityManager(null);
        Thread.setDefaultUncaughtExceptionHandler(before);
        ProManager.reset();
    }

    /** The capturer ends the process after collecting; here the end is refused and noted instead. */
    @SuppressWarnings("removal")
    private void refuseExit() {
        // The empty checkPermission allows every other permission check. With the default check,
        // installing a manager would make unrelated operations fail, and only exit would not be
        // the one intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is stored before throwing, so the count holds even though no exit
                // completes. The SecurityException is raised out of System.exit on the crashing
                // thread.
                exits.add(status);
                throw new SecurityException("exit refused by the test");
            }
        });
    }

    /**
     * The record file the crash recorder writes in the app's files dir. The tests search its JSON
     * text for the message, "crashCount" and "resolved".
     */
    private static File crashFile() {
        return new File(Host.app().getFilesDir(), "debug_crash_record.json");
    }

    /** A worker thread failing; the same failure each time (same message and stack). */
    private static void crashOnWorker(boolean ignorable) throws InterruptedException {
        // Uncaught, so the JVM hands it to the default handler chain on this thread. Each call
        // throws from the same lambda line with the same message, which gives identical crashes
        // that the recorder can merge.
        Thread worker = new Thread(() -> {
            if (ignorable) {
                throw new IllegalArgumentException("The surface has been released");
            }
            throw new IllegalStateException("worker failed");
        }, "worker");
        worker.start();
        // The JVM runs the uncaught handler on the dying thread before it terminates, so a join
        // that returns in time means the handler chain has finished. The join gives up silently
        // after 5000 ms, however.
        worker.join(5000);
    }

    @Test
    public void workerCrashIsRecordedAndReachesThePreviousHandlerAndIgnorableOnesAreDropped() throws Exception {
        // Must come before the first crash, or the capturer's exit would end the test run.
        refuseExit();
        List<Throwable> collected = new CopyOnWriteArrayList<>();
        // the capturer with the crash recorder as its collector (the debug crash hook), then the
        // app's bug catcher on top of it, in the order the app installs them
        CapturerManager.init(e -> {
            collected.add(e);
            CrashRecorder.getInstance().recordCrash(e, null);
        });
        BugCatcher.install();

        crashOnWorker(false);
        Host.waitFor(() -> crashFile().exists()
                && FileUtils.readFile(crashFile().getPath()).contains("worker failed"), 5000);
        // First crash: the collector saw it once and the capturer tried to exit once (refused).
        assertEquals(1, collected.size());
        assertEquals(1, exits.size());

        // the same crash again counts into the same record
        crashOnWorker(false);
        // The JSON text is matched literally. A repeat of the same crash must raise this record's
        // count from 1 to 2 rather than add a second record's text.
        Host.waitFor(() -> FileUtils.readFile(crashFile().getPath()).contains("\"crashCount\":2"), 5000);

        // a known harmless failure stops at the bug catcher
        crashOnWorker(true);
        // Still 2 and 2: the ignorable crash reached neither the collector nor an exit. No wait is
        // needed because crashOnWorker's join already waited for the handler chain.
        assertEquals(2, collected.size());
        assertEquals(2, exits.size());
        assertFalse(FileUtils.readFile(crashFile().getPath()).contains("surface has been released"));
    }

    /**
     * The Crashlytics path: after its handler and the bug catcher are installed, the crash must
     * appear in an event file under the open-sessions folder, with one refused exit.
     */
    @Test
    public void caughtCrashIsKeptByCrashlyticsAsANonFatalReport() throws Exception {
        refuseExit();
        // the app's crash handlers, as BaseApp.initLibraries installs them
        CrashReporter.installCrashHandler();
        BugCatcher.install();

        crashOnWorker(false);
        // Crashlytics keeps the report as an event of its open session, to send when it can
        File sessions = new File(Host.app().getFilesDir(),
                ".com.google.firebase.crashlytics.files.v2:" + Host.app().getPackageName() + "/open-sessions");
        Host.waitFor(() -> events(sessions).contains("worker failed"), 5000);
        assertEquals(1, exits.size());
    }

    /**
     * Concatenates the text of every file whose name starts with "event", descending into
     * subfolders in listFiles order. A missing dir makes listFiles return null, which yields "",
     * so polling can start before the folder exists.
     */
    private static String events(File dir) {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            text.append(f.isDirectory() ? events(f) : f.getName().startsWith("event") ? FileUtils.readFile(f.getPath()) : "");
        }
        return text.toString();
    }

    @Test
    public void crashBrowserListsRecordsAndMarksOneResolved() throws Exception {
        List<Boolean> written = new CopyOnWriteArrayList<>();
        // Records directly, with no handlers. The callback's Boolean is only used as a sign that
        // the write finished, not checked for true.
        CrashRecorder.getInstance().recordCrash(new UnsupportedOperationException("browse me"), written::add);
        Host.waitFor(() -> !written.isEmpty(), 5000);

        Activity browser = Host.start(CrashBrowseActivity.class, new Intent(Host.app(), CrashBrowseActivity.class));
        RecyclerView list = browser.findViewById(R.id.rv_list);
        // Also waits for a laid-out child, because getChildAt(0) below needs a bound row view, not
        // just adapter items.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, 5000);
        // The list shows unresolved records. Ticking one should shrink it to this count minus one
        // and write "resolved":true into the record file.
        int unresolved = list.getAdapter().getItemCount();

        CheckBox resolve = list.getChildAt(0).findViewById(R.id.cb_resolve);
        Host.click(resolve);
        Host.waitFor(() -> list.getAdapter().getItemCount() == unresolved - 1, 5000);
        Host.waitFor(() -> FileUtils.readFile(crashFile().getPath()).contains("\"resolved\":true"), 5000);

        // tv_resolved switches to resolved records. At least one is expected, the record just
        // resolved.
        Host.click(browser.findViewById(R.id.tv_resolved));
        Host.waitFor(() -> list.getAdapter().getItemCount() >= 1, 5000);
    }

    @Test
    public void debugDialogOpensFromTvTestAndResetsTheLicenceState() {
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        // setRated makes isToRateAc false. This gives tv_consume a state to undo: afterwards
        // isToRateAc is true again and pro is locked.
        ProManager.setRated();
        assertFalse(ProManager.isToRateAc());

        Host.click(main.findViewById(R.id.tv_test));
        // Robolectric returns the most recently shown dialog, here the one opened by tv_test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DebugMenuDialog);
        Host.click(dialog.findViewById(R.id.tv_consume));

        assertFalse(dialog.isShowing());
        assertTrue(ProManager.isToRateAc());
        assertFalse(ProManager.isProUnlocked());
    }

    @Test
    public void failingDownloadShowsTheCdnErrorDialogWithFeedback() throws Exception {
        Activity main = Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        FeedbackPrompt.scheduleFeedbackDialog();

        List<DownloadState> states = new CopyOnWriteArrayList<>();
        File target = new File(Host.app().getCacheDir(), "missing.json");
        // The local address is expected to fail. The listener is called with a state for each
        // update, and the wait is for FAIL among them.
        DownloadManager.getInstance().download("missing", "http://127.0.0.1:1/missing.json", target,
                (id, done, total, state) -> states.add(state));
        Host.waitFor(() -> states.contains(DownloadState.FAIL), 10000);
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CdnErrorDialog, 5000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // If the dialog has an owner activity it must be Main. A null owner is accepted, since the
        // expression then compares main with itself.
        assertEquals(main, dialog.getOwnerActivity() == null ? main : dialog.getOwnerActivity());
        // Size before the click, so get(calls) reads the first call the click adds.
        int calls = FeedbackManager.getInstance().getCalls().size();
        Host.click(dialog.findViewById(R.id.tv_feedback));
        assertTrue(FeedbackManager.getInstance().getCalls().get(calls).startsWith("startFeedback MainActivity"));
    }
}
