/*
 * Starts SaveActivity the way the editor does, with a SavedMedia that points at a freshly written
 * temp video. chooseOption opens the save dialog and clicks one of its options. The tests check
 * the gallery copy, the broadcast and live-wallpaper picker, the share chooser and the home
 * button. Both watermark fields name the same file, so whichever one the screen uses holds the
 * same known bytes.
 */
package com.prilaren.xefx.activity;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.bean.SavedMedia;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.util.StorageUtil;
import com.ryzenrise.seffct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The save screen started the way the editor starts it (savedMedia of the exported file): save to
 * the gallery, set as live wallpaper, share, home; a user without pro sees the watermark.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class SaveActivityTest {

    /**
     * A fixed byte sequence written as the exported video and compared byte for byte with the copy
     * in the gallery.
     */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3, 4};

    private SaveActivity open() throws Exception {
        File out = new File(StorageUtil.newTempVideoPath());
        // The temp directory may not exist yet, and FileOutputStream cannot create a file inside a
        // missing directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(VIDEO);
        }
        SavedMedia media = new SavedMedia();
        media.mediaType = MediaType2.VIDEO;
        media.noWatermarkMedia = out.getPath();
        // Both variants name the same file, so the saved copy matches VIDEO whether or not the
        // watermark version is chosen.
        media.hasWatermarkMedia = out.getPath();
        Intent intent = new Intent(Host.app(), SaveActivity.class);
        intent.putExtra("savedMedia", media);
        return Host.start(SaveActivity.class, intent);
    }

    private void chooseOption(SaveActivity activity, int optionId) {
        Host.click(activity.findViewById(R.id.ll_save));
        // The newest dialog is taken to be the one ll_save just opened; the option is then looked
        // up by its id inside that dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.click(dialog.findViewById(optionId));
    }

    @Test
    public void saveCopiesTheVideoIntoTheGalleryAndNonProSeesWatermark() throws Exception {
        SaveActivity activity = open();
        // The watermark view is already visible when the screen opens, before any option is
        // chosen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_watermark).getVisibility());

        chooseOption(activity, R.id.tv_save_video);

        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // Exactly one file is expected in the public Movies directory, and its bytes must equal
        // VIDEO.
        File[] saved = movies.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(VIDEO, java.nio.file.Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void wallpaperSendsThePathAndOpensThePicker() throws Exception {
        SaveActivity activity = open();
        chooseOption(activity, R.id.tv_set_wallpaper);

        List<Intent> broadcasts = shadowOf(Host.app()).getBroadcastIntents();
        // The most recent broadcast is taken as the one sent by the wallpaper option.
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        // The "what" extra must be 100; the default 0 makes a missing extra fail the assertion.
        assertEquals(100, sent.getIntExtra("what", 0));
        // The path sent in the broadcast must name a file that exists on disk.
        assertTrue(new File(sent.getStringExtra("path")).exists());
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, Host.nextStarted().getAction());
    }

    @Test
    public void shareAndHome() throws Exception {
        SaveActivity activity = open();
        Host.click(activity.findViewById(R.id.ll_share));
        Intent chooser = Host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent under EXTRA_INTENT, and that inner intent
        // must carry a stream extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));

        Host.click(activity.findViewById(R.id.iv_home));
        assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // Home starts MainActivity and also finishes this screen.
        assertTrue(activity.isFinishing());
    }
}
