/*
 * Tests the editor's sky tool on a photo drawn on the fly, with native graphics, so bitmaps hold
 * real pixels. configs warms up the native buffer classes, starts the test server, loads the sky
 * config and registers a MediaStore provider, so the content URIs made by photo() resolve. open()
 * waits for playback, and openSkies also opens the sky panel and waits for its rows. Each test
 * taps a sky row once to download it, waits for DownloadState.SUCCESS, and taps it again to apply
 * it. It then reads the renderer's sky, LUT, blend and segmentation fields. The photo and open
 * helpers are package-visible so other tests can reuse them.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;

import com.prilaren.stub.media.MediaStoreProvider;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.TestServer;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.util.cache.SkyConfigUtil;
import com.prilaren.xefx.util.download.DownloadState;
import com.ryzenrise.seffct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ShortBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The sky tool on a photo: a sky fetched from the resource server is set with its LUT and blend
 * images, done keeps it; a photo without sky gets the "no sky" tip; a pro sky opens Pro and cancel
 * takes the sky away again.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyPanelTest {

    @Before
    public void configs() throws Exception {
        // the native graphics runtime caches its buffer classes on first use: do that on the main thread
        Host.run(() -> Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565).copyPixelsToBuffer(ShortBuffer.allocate(4)));
        TestServer.start();
        // SkyConfigUtil is initialised on the main thread, before any sky lookup such as
        // findFilterByName runs.
        Host.run(SkyConfigUtil::init);
        // Registers MediaStoreProvider under the MediaStore authority, so the URIs returned by
        // MediaStoreProvider.add can be opened through the content resolver.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The fixture's photo, drawn with a bright top half (sky, water above...) or flat, in the device's
     * media library and handed on as the album hands on a small photo (Android Q+): by its content URI.
     */
    static MediaInfo photo(boolean brightTop, boolean flat) throws Exception {
        // The fixture supplies the size and file path; the file is overwritten below with the
        // drawn image.
        MediaInfo info = EditorFixture.photo();
        Bitmap bm = Bitmap.createBitmap(info.width, info.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // A dark base, so the bright rectangle stands out as the only light area.
        canvas.drawColor(Color.rgb(30, 40, 30));
        if (!flat) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(200, 220, 255));
            // Fills the top half when brightTop is set, otherwise the bottom half; for a height of
            // 400, top means rows 0 to 200 and bottom means 200 to 400, always across the full
            // width.
            canvas.drawRect(0, brightTop ? 0 : info.height / 2f, info.width, brightTop ? info.height / 2f : info.height, paint);
        }
        try (FileOutputStream os = new FileOutputStream(info.mediaPath)) {
            // PNG is lossless, so the quality value of 100 has no effect and the drawn pixels are
            // kept exactly.
            bm.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // mediaPath is replaced with the content URI string, so the editor loads the photo through
        // the media provider instead of from a file path.
        info.mediaPath = MediaStoreProvider.add(Host.app(), new File(info.mediaPath), "image/png", info.width, info.height, 0).toString();
        return info;
    }

    static EditActivity open(MediaInfo info) {
        EditActivity activity = EditorFixture.open(EditorFixture.intent(info));
        EditorFixture.waitFor(() -> activity.findViewById(R.id.iv_play).isSelected(), 5000);
        return activity;
    }

    private static EditActivity openSkies(MediaInfo info) {
        // The editor must be ready before the sky entry is tapped, or the panel's list may not be
        // filled.
        EditActivity activity = open(info);
        Host.click(activity.findViewById(R.id.rl_nav_sky));
        FilterPanelTest.waitForRows(activity, R.id.rv_sky_filters);
        return activity;
    }

    @Test
    public void downloadedSkyIsSetWithLutAndBlendImagesAndDoneKeepsIt() throws Exception {
        EditActivity activity = openSkies(photo(true, false));
        VideoPreviewDrawer renderer = FilterPanelTest.renderer(activity);
        // Looked up by config name, so the download state and file paths refer to the same entry
        // that row 2 shows.
        SkyFilterBean sunset = SkyConfigUtil.findFilterByName("sky_sunset");

        // row 2 is Sunset, on the resource server: the first tap fetches it, the next one sets it
        StickerPanelTest.tapRow(activity, R.id.rv_sky_filters, 2);
        // The first tap only starts the download, and the second tap is made only after SUCCESS is
        // reported.
        EditorFixture.waitFor(() -> SkyConfigUtil.resolveResourceState(sunset) == DownloadState.SUCCESS, 10000);
        StickerPanelTest.tapRow(activity, R.id.rv_sky_filters, 2);
        EditorFixture.waitFor(() -> renderer.skyImage != null, 10000);
        assertEquals(SkyConfigUtil.getImageFile(sunset).getPath(), renderer.skyImage);
        assertEquals(SkyConfigUtil.getLutFile(sunset).getPath(), renderer.lut);
        // Applying a sky sets exactly one blend image and a segmentation image, along with the sky
        // image and LUT paths.
        assertEquals(1, renderer.blendImages.size());
        assertNotNull(renderer.segmentedImage);

        Host.click(activity.findViewById(R.id.iv_sky_done));
        // Done closes the panel but keeps the sky that was set.
        assertFalse(activity.findViewById(R.id.rl_sky_panel).isShown());
        assertEquals(SkyConfigUtil.getImageFile(sunset).getPath(), renderer.skyImage);
    }

    @Test
    public void photoWithoutSkyShowsNoSkyTip() throws Exception {
        // With flat set, no rectangle is drawn, so the whole photo is the one dark colour and
        // brightTop has no effect.
        EditActivity activity = openSkies(photo(true, true));
        VideoPreviewDrawer renderer = FilterPanelTest.renderer(activity);
        SkyFilterBean blue = SkyConfigUtil.findFilterByName("sky_blue");
        StickerPanelTest.tapRow(activity, R.id.rv_sky_filters, 1);
        EditorFixture.waitFor(() -> SkyConfigUtil.resolveResourceState(blue) == DownloadState.SUCCESS, 10000);
        StickerPanelTest.tapRow(activity, R.id.rv_sky_filters, 1);
        String tip = activity.getString(R.string.no_sky_tip);
        EditorFixture.waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The tip is shown and no sky image is set on the renderer.
        assertNull(renderer.skyImage);
    }

    @Test
    public void proSkyOpensProAndCancelTakesTheSkyAway() throws Exception {
        EditActivity activity = openSkies(photo(true, false));
        VideoPreviewDrawer renderer = FilterPanelTest.renderer(activity);
        SkyFilterBean blue = SkyConfigUtil.findFilterByName("sky_blue");
        StickerPanelTest.tapRow(activity, R.id.rv_sky_filters, 1);
        EditorFixture.waitFor(() -> SkyConfigUtil.resolveResourceState(blue) == DownloadState.SUCCESS, 10000);
        StickerPanelTest.tapRow(activity, R.id.rv_sky_filters, 1);
        // Blue is applied first, so there is a sky for the later cancel to remove.
        EditorFixture.waitFor(() -> renderer.skyImage != null, 10000);

        // row 3 is Night, pro
        StickerPanelTest.tapRow(activity, R.id.rv_sky_filters, 3);
        Intent pro = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
        // The "from" extra must be 3; the default 0 makes a missing extra fail the assertion.
        assertEquals(3, pro.getIntExtra("from", 0));
        // Tapping the pro sky leaves the sky that is already set in place.
        assertEquals(SkyConfigUtil.getImageFile(blue).getPath(), renderer.skyImage);

        Host.click(activity.findViewById(R.id.iv_sky_cancel));
        assertFalse(activity.findViewById(R.id.rl_sky_panel).isShown());
        // Cancel clears the sky entirely instead of going back to blue.
        assertNull(renderer.skyImage);
    }
}
