/*
 * Tests for the home screen, each starting MainActivity after the same consent setup: the local
 * resource server is started, the libraries are initialised and the policy marked agreed if it was
 * not yet, and the test waits for the new-resource config and the template list before marking the
 * popup as already shown. Small helpers start Main, grant the storage permissions, take the next
 * started intent and check it targets AlbumActivity, and scroll the template tab to a given row.
 * Each test then taps a card, row or dialog button and checks which intent was started, which
 * dialog is showing or which views are visible. The policy flag, the popup-shown flag and the pro
 * flag are app-wide state, so the pro test sets its flag back to false in a finally block.
 */
package com.prilaren.xefx.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.prilaren.xefx.App;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.TestServer;
import com.prilaren.xefx.activity.AlbumActivity;
import com.prilaren.xefx.activity.MainActivity;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.ToolboxBean;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.dialog.DownloadDialog;
import com.prilaren.xefx.dialog.NewResDialog;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.StorageUtil;
import com.prilaren.xefx.util.cache.NewResManager;
import com.prilaren.xefx.util.cache.StickerPackManager;
import com.prilaren.xefx.util.cache.TemplateManager;
import com.prilaren.xefx.wx.UserSession;
import com.ryzenrise.seffct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, each from Main as the start path reaches it after consent. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class HomeTest {

    /**
     * Both permissions are granted or denied together, and answer reports one result for each of
     * them, in this same order.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void consent() throws Exception {
        TestServer.start();
        // The agreement flag persists across tests in the process, so the library setup runs only
        // while it is still unset.
        if (!UserSession.getInstance().isPolicyAgreed()) {
            // what the consent dialog's "agree" runs
            Host.run(() -> {
                App.initLibraries();
                UserSession.getInstance().setPolicyAgreed();
            });
        }
        // Template rows and the popup both depend on these two configs, so every test waits up to
        // 10 s for both to finish loading.
        Host.waitFor(() -> NewResManager.getConfig() != null && TemplateManager.templates != null, 10000);
        // the popup has its own test; the others start with it already shown
        NewResManager.markPopResShowed();
    }

    static MainActivity main() {
        return Host.start(MainActivity.class, new Intent(Host.app(), MainActivity.class));
    }

    static void grant() {
        shadowOf(Host.app()).grantPermissions(STORAGE);
    }

    static Intent albumStarted() {
        Intent album = Host.nextStarted();
        assertNotNull(album);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        return album;
    }

    /**
     * Switches to the template tab and scrolls to pos; a view holder exists only once the row has
     * been laid out, so the wait covers both the three adapter items from the stub config and that
     * layout.
     */
    static View templateRow(MainActivity main, int pos) {
        Host.click(main.findViewById(R.id.iv_nav_template));
        RecyclerView rv = main.findViewById(R.id.rv_template);
        Host.run(() -> rv.scrollToPosition(pos));
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 3 && rv.findViewHolderForAdapterPosition(pos) != null, 5000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** One test: a denial is remembered for the life of the process. */
    @Test
    public void toolCardAsksForStorageThenOpensAlbumAndAfterADenialOffersTheAppSettings() {
        MainActivity main = main();
        ViewGroup tools = main.findViewById(R.id.ll_toolbox);
        // Without the storage permission, the first tap starts a permission request instead of
        // opening the album.
        Host.click(tools.getChildAt(0));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Host.nextStarted().getAction());
        grant();
        // Once granted, the activity's result handler opens the album with the tapped tool's
        // toolboxBean extra.
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertNotNull(albumStarted().getParcelableExtra("toolboxBean"));

        // taken back, asked again and denied: later taps show the "go to settings" dialog
        shadowOf(Host.app()).denyPermissions(STORAGE);
        // Records the current request so the assertion below can show that the next tap makes a
        // new one.
        Object asked = shadowOf(main).getLastRequestedPermission();
        Host.click(tools.getChildAt(1));
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        answer(main, PackageManager.PERMISSION_DENIED);
        // A denied answer starts nothing.
        assertNull(Host.nextStarted());

        // After a denial, a tap shows the settings dialog instead of asking again; its tv_active
        // button starts the app-details settings screen.
        Host.click(tools.getChildAt(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Host.click(dialog.findViewById(R.id.tv_active));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Host.nextStarted().getAction());

        // granted in the app settings: the next tap opens the album
        grant();
        Host.click(tools.getChildAt(1));
        assertNotNull(albumStarted().getParcelableExtra("toolboxBean"));
    }

    /**
     * Answers with the request code of the activity's last request so its handler matches it,
     * giving the same result for both permissions.
     */
    static void answer(MainActivity main, int result) {
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        Host.run(() -> main.onRequestPermissionsResult(code, STORAGE, new int[]{result, result}));
    }

    @Test
    public void templateShareCopiesTheVideoAndOpensTheChooser() {
        grant();
        MainActivity main = main();
        View row = templateRow(main, 0);
        // Deleting the output first means a nonzero length afterwards proves this share wrote the
        // copy.
        File out = StorageUtil.getVideoFile("template_1.mp4");
        out.delete();
        Host.click(row.findViewById(R.id.ll_share));
        // The copy runs asynchronously, so the test waits up to 5 s for the chooser to be queued
        // before taking it.
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 5000);
        Intent chooser = Host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(out.length() > 0);
    }

    @Test
    public void templateEditDownloadsTheMissingStickerThenOpensAlbum() {
        grant();
        MainActivity main = main();
        View row = templateRow(main, 0);
        assertEquals(View.GONE, row.findViewById(R.id.iv_pro).getVisibility());
        // Preconditions: star is on the device and heart is not, so Edit on this template must
        // first fetch heart, which shows the DownloadDialog.
        assertTrue(StickerPackManager.isStickerDownloaded("basic/star"));
        assertFalse(StickerPackManager.isStickerDownloaded("basic/heart"));

        Host.click(row.findViewById(R.id.ll_edit));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        // The album starts only after the download finishes, and by then the dialog has been
        // dismissed.
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 10000);
        TemplateBean template = albumStarted().getParcelableExtra("templateBean");
        assertEquals("template_1.mp4", template.url);
        assertTrue(StickerPackManager.isStickerDownloaded("basic/heart"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void proTemplateOpensProForAUserWhoIsNotPro() {
        grant();
        MainActivity main = main();
        View row = templateRow(main, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_pro).getVisibility());
        Host.click(row.findViewById(R.id.ll_edit));
        Intent pro = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(12, pro.getIntExtra("from", 0));
    }

    @Test
    public void scrollingTheTemplatesSelectsAndPlaysTheRowInView() {
        grant();
        MainActivity main = main();
        View top = templateRow(main, 0);
        RecyclerView rv = main.findViewById(R.id.rv_template);
        // Scrolling to the last row should make row 1 the selected row: fully opaque, shadow
        // hidden and its player the current Jzvd, while row 0 is dimmed to 0.5 alpha with its
        // shadow shown.
        Host.run(() -> rv.scrollToPosition(2));
        Host.waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null
                && rv.findViewHolderForAdapterPosition(1).itemView.getAlpha() == 1f, 5000);
        View bottom = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, bottom.findViewById(R.id.view_shadow).getVisibility());
        assertSame(bottom.findViewById(R.id.vv_template), Jzvd.CURRENT_JZVD);
        assertEquals(View.VISIBLE, top.findViewById(R.id.view_shadow).getVisibility());
        assertEquals(0.5f, top.getAlpha(), 0f);
    }

    @Test
    public void newResourcePopupShowsOnceAndTryOpensAlbumWithTheResource() {
        grant();
        // Clearing the flag lets Main show the NewResDialog, and showing it sets the flag again at
        // once.
        NewResManager.clearPopResShowed();
        main();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof NewResDialog);
        assertTrue(popup.isShowing());
        assertTrue(NewResManager.isPopResShowed()); // kept in the new_res_status store

        Host.click(popup.findViewById(R.id.tv_done));
        NewResConfig.NewPopRes res = albumStarted().getParcelableExtra("newPopRes");
        assertEquals("basic", res.resName);

        // A second start of Main shows no new dialog, so the latest dialog is still the first
        // popup.
        main();
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void proButtonAndAdRowHideForAProUser() {
        assertEquals(View.VISIBLE, main().findViewById(R.id.iv_vip).getVisibility());
        // The pro flag is global; the finally block resets it so later tests see a user who is not
        // pro.
        ProManager.setPro(true);
        try {
            MainActivity main = main();
            assertTrue(main.findViewById(R.id.iv_vip).getVisibility() != View.VISIBLE);
            assertTrue(main.findViewById(R.id.rl_ad).getVisibility() != View.VISIBLE);
        } finally {
            ProManager.setPro(false);
        }
    }
}
