/*
 * Checks that the editor's done button exports and that cancel aborts the export. The first test
 * exports the file-based fixture clip and expects SaveActivity with a byte-identical file and
 * 320x240 size. The other two use openSlowSource(), a content-URI source whose stream parks the
 * "VideoEncoder" thread after its first chunk. The midway and goOn latches hand control between
 * that thread and the test, so watermark state and cancel can be checked mid-export.
 * ProManager.setPro is reset in finally.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.SavedMedia;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.StorageUtil;
import com.ryzenrise.seffct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Done in the editor writes the video and opens the save screen with it; cancel stops it. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ExportTest {
    /**
     * With 16 KiB per read the 64 KiB source needs four reads, so the encoder always makes a
     * second read where it can be held.
     */
    private static final int CHUNK = 16 * 1024;
    /** The encoder has read the first part of the source. */
    private final CountDownLatch midway = new CountDownLatch(1);
    /** Lets the encoder read on. */
    private final CountDownLatch goOn = new CountDownLatch(1);

    @Test
    public void doneWritesTheVideoAndOpensSave() throws Exception {
        EditActivity activity = EditorFixture.open(EditorFixture.intent(EditorFixture.video()));
        // Waits for the play button to turn selected before pressing done.
        EditorFixture.waitFor(() -> activity.findViewById(R.id.iv_play).isSelected(), 5000);

        Host.click(activity.findViewById(R.id.iv_done));
        Intent next = waitForStarted();

        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        SavedMedia saved = next.getParcelableExtra("savedMedia");
        File out = new File(saved.hasWatermarkMedia);
        // The watermarked output must equal the source bytes exactly.
        assertArrayEquals(EditorFixture.VIDEO_BYTES, Files.readAllBytes(out.toPath()));
        assertEquals(320, saved.width);
        assertEquals(240, saved.height);
    }

    @Test
    public void cancelMidExportStopsTheEncoderAndNonProHandsTheWatermark() throws Exception {
        EditActivity activity = openSlowSource();
        Host.click(activity.findViewById(R.id.iv_done));
        // midway reaches zero only when the encoder thread asks for its second chunk.
        EditorFixture.waitFor(() -> midway.getCount() == 0, 10000);
        // a user who is not pro: the watermark goes to the renderer with the export
        assertSame(activity.findViewById(R.id.view_watermark), activity.getMusicPanel().player.watermark);

        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancel is clicked while the encoder is still parked, so it lands mid-export; releasing
        // goOn only afterwards lets the encoder thread return.
        Host.click(progress.findViewById(R.id.tv_cancel));
        goOn.countDown();
        EditorFixture.waitFor(() -> !progress.isShowing(), 5000);

        // No next activity may have been started after the cancel.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // The temp video folder is the parent of a new temp path; a missing folder, which gives
        // null, counts as empty.
        File[] temp = new File(StorageUtil.newTempVideoPath()).getParentFile().listFiles();
        assertEquals(0, temp == null ? 0 : temp.length);
        // back to the preview, without the watermark
        EditorFixture.waitFor(() -> activity.getMusicPanel().player.watermark == null, 5000);
    }

    @Test
    public void proUserExportsWithoutWatermark() throws Exception {
        // set by test code only: nothing in the app makes a user pro
        ProManager.setPro(true);
        try {
            EditActivity activity = openSlowSource();
            Host.click(activity.findViewById(R.id.iv_done));
            EditorFixture.waitFor(() -> midway.getCount() == 0, 10000);
            // For a pro user the renderer holds no watermark during export.
            assertNull(activity.getMusicPanel().player.watermark);
            goOn.countDown();

            // Opens the started save screen so its watermark view can be checked.
            Activity save = Host.follow(waitForStarted());
            assertEquals(View.GONE, save.findViewById(R.id.view_watermark).getVisibility());
        } finally {
            ProManager.setPro(false);
        }
    }

    private static Intent waitForStarted() {
        // A one-element array lets the lambda store the intent, since a captured local must stay
        // effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept rather than fetched
        // again.
        EditorFixture.waitFor(() -> (next[0] = shadowOf(Host.app()).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /** The clip from the device's media library, which the encoder reads slowly: after its first part it waits for goOn. */
    private EditActivity openSlowSource() throws Exception {
        MediaInfo info = EditorFixture.video();
        Uri uri = Uri.parse("content://media/external/video/media/9");
        // A DataSource for the URI keys the retriever's metadata and frame to the content URI
        // instead of a file path.
        DataSource source = DataSource.toDataSource(Host.app(), uri);
        String[][] meta = {
                {"" + MediaMetadataRetriever.METADATA_KEY_DURATION, "2000"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0"},
                {"" + MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes"},
        };
        for (String[] m : meta) ShadowMediaMetadataRetriever.addMetadata(source, Integer.parseInt(m[0]), m[1]);
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // The supplier builds a new stream, with served at 0, each time the URI is opened.
        shadowOf(Host.app().getContentResolver()).registerInputStreamSupplier(uri, () -> new InputStream() {
            int served;

            @Override
            public int read() {
                byte[] b = new byte[1];
                // Reads one byte through the bulk read so the same hold applies; masking with 0xff
                // returns 0..255 instead of a negative byte.
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // Only the thread named "VideoEncoder" is held, and only after its first chunk, so
                // other readers stream freely. Once goOn is released it stays open, and extra
                // countDown calls on midway do nothing. An interrupt ends the stream.
                if (served > 0 && "VideoEncoder".equals(Thread.currentThread().getName())) {
                    midway.countDown();
                    try {
                        goOn.await();
                    } catch (InterruptedException e) {
                        return -1;
                    }
                }
                // At served 49152 with len 32768, n is min(32768, 16384, 16384) = 16384; at served
                // 65536, n is 0 and the stream ends.
                int n = Math.min(Math.min(len, CHUNK), EditorFixture.VIDEO_BYTES.length - served);
                if (n <= 0) return -1;
                System.arraycopy(EditorFixture.VIDEO_BYTES, served, b, off, n);
                served += n;
                return n;
            }

            @Override
            public int available() {
                return EditorFixture.VIDEO_BYTES.length - served;
            }
        });
        info.mediaPath = uri.toString();
        EditActivity activity = EditorFixture.open(EditorFixture.intent(info));
        EditorFixture.waitFor(() -> activity.findViewById(R.id.iv_play).isSelected(), 5000);
        return activity;
    }
}
