/*
 * Builds the media and the opened editor that the editor tests start from. video() writes a 64 KiB
 * file of counting bytes and registers the metadata and a frame that the shadow media retriever
 * reports for its path. photo() writes a blue JPEG. Both return a MediaInfo filled to match.
 * intent() and open() wrap that MediaInfo and start EditActivity with a live preview surface.
 * waitFor() then polls a condition on the main thread while pushing the main looper's clock
 * forward in step with real time.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.media.view.SimpleSurfaceView;
import com.ryzenrise.seffct.R;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Media the device would have, and the editor opened the way the album opens it. */
final class EditorFixture {
    /**
     * Shared with ExportTest, which compares exported output against it and streams it as a slow
     * source; its contents are only set inside video(), so video() must run before anything reads
     * it.
     */
    static final byte[] VIDEO_BYTES = new byte[64 * 1024];

    private EditorFixture() {
    }

    /** A 2 s 320x240 clip with audio, as the device's media retriever reports it. */
    static MediaInfo video() throws Exception {
        File file = new File(Host.app().getFilesDir(), "clip.mp4");
        // The cast wraps, so index 300 holds 44; the repeating 0..255 pattern makes a truncated,
        // shifted or reordered copy fail an exact byte comparison.
        for (int i = 0; i < VIDEO_BYTES.length; i++) VIDEO_BYTES[i] = (byte) i;
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(VIDEO_BYTES);
        }
        String path = file.getPath();
        // Metadata is keyed by this exact path, so only a retriever opened on the same path sees
        // these values, which match the MediaInfo fields set below.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        // A frame at time 0 gives any frame or thumbnail request on this path a 320x240 bitmap.
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // as AlbumActivity.processMedia fills it
        MediaInfo info = new MediaInfo();
        info.mediaType = MediaType2.VIDEO;
        info.mediaPath = path;
        info.width = 320;
        info.height = 240;
        // 2000 ms times 1000 is 2,000,000 µs; endTimeUs is set to the same value so the whole clip
        // is selected.
        info.durationUs = 2000 * 1000L;
        info.endTimeUs = info.durationUs;
        info.hasAudioTrack = true;
        return info;
    }

    /** A 200x300 photo shown for 3 s. */
    static MediaInfo photo() throws Exception {
        File file = new File(Host.app().getFilesDir(), "photo.jpg");
        Bitmap bm = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        new Canvas(bm).drawColor(Color.BLUE);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        MediaInfo info = new MediaInfo();
        // Unlike video(), nothing is registered with the media retriever and hasAudioTrack is left
        // unset; the 3,000,000 µs duration is what gives the photo its length.
        info.mediaType = MediaType2.IMAGE_VIDEO;
        info.mediaPath = file.getPath();
        info.width = 200;
        info.height = 300;
        info.durationUs = 3000 * 1000L;
        info.startTimeUs = 0;
        info.endTimeUs = info.durationUs;
        return info;
    }

    static Intent intent(MediaInfo info) {
        Intent intent = new Intent(Host.app(), EditActivity.class);
        // The MediaInfo is the only extra set on the intent.
        intent.putExtra("mediaInfo", info);
        return intent;
    }

    /** Starts the editor and lets its preview surface come up, as the window system would. */
    static EditActivity open(Intent intent) {
        EditActivity activity = Host.start(EditActivity.class, intent);
        // Each registered surface callback is called on the main thread, created before changed,
        // with a 320x240 size for both fixtures.
        Host.run(() -> {
            SimpleSurfaceView sv = activity.findViewById(R.id.sv_video);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
                cb.surfaceCreated(holder);
                cb.surfaceChanged(holder, 0, 320, 240);
            }
        });
        return activity;
    }

    /**
     * Host.waitFor that also moves the main looper's clock along with real time, so the app's
     * delayed main-thread work (postDelayed) runs while the players' threads run in real time.
     */
    static void waitFor(BooleanSupplier done, long millis) {
        // Each pass advances the looper 20 ms, checks the condition on the main thread, then tests
        // the deadline and sleeps 20 ms; the condition is therefore checked at least once, even
        // when millis is 0.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (Host.onMain(done::getAsBoolean)) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String playedTime(EditActivity activity) {
        TextView tv = activity.findViewById(R.id.tv_played_time);
        // Gives null when the layout has no played-time label.
        return tv == null ? null : tv.getText().toString();
    }
}
