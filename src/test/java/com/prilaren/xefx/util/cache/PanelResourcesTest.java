package com.prilaren.xefx.util.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.prilaren.ncnn4j.SegmentManager;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.TestServer;
import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.bean.EffectBean;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.xefx.view.effectview.EffectImageView;
import com.prilaren.xefx.view.effectview.EffectViewFactory;
import com.prilaren.xefx.view.effectview.PolaroidView5;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the sky, water flow and effect panels rest on, through the managers the panels call: the
 * shipped configs (and the dispersion one), downloads of items not on the device from the resource server, the segmentation
 * that decides "no sky" / "no water", and the overlay view an effect's layer name builds.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelResourcesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /** Top half bright, bottom half dark (or the reverse). */
    private static Bitmap halves(int w, int h, boolean brightTop) {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.rgb(30, 40, 30));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 220, 255));
        canvas.drawRect(0, brightTop ? 0 : h / 2f, w, brightTop ? h / 2f : h, paint);
        return bm;
    }

    private static DownloadState await(AtomicReference<DownloadState> state) {
        Host.waitFor(() -> state.get() == DownloadState.SUCCESS || state.get() == DownloadState.FAIL, 10000);
        return state.get();
    }

    @Test
    public void skyDownloadsWhenMissingAndSegmentsOnlyAPhotoWithSky() {
        SkyConfigUtil.init();
        SkyFilterBean remote = SkyConfigUtil.findFilterByName("sky_sunset");
        assertEquals(DownloadState.FAIL, SkyConfigUtil.resolveResourceState(remote));

        AtomicReference<DownloadState> state = new AtomicReference<>();
        SkyConfigUtil.downloadFilter(remote, (tag, now, total, s) -> state.set(s));
        assertEquals(DownloadState.SUCCESS, await(state));
        assertTrue(SkyConfigUtil.getImageFile(remote).exists());
        assertTrue(SkyConfigUtil.getLutFile(remote).exists());
        assertEquals(DownloadState.SUCCESS, SkyConfigUtil.resolveResourceState(remote));

        Bitmap mask = SegmentManager.skySegBm(halves(300, 400, true));
        assertNotNull(mask);
        // The bright (sky) half is the mask's white half.
        assertEquals(Color.WHITE, mask.getPixel(256, 100));
        assertEquals(0, mask.getPixel(256, 400));
        // A flat photo has no sky: the panel shows "no sky".
        Bitmap flat = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.GRAY);
        assertNull(SegmentManager.skySegBm(flat));
    }

    @Test
    public void waterMaterialDownloadsAndWaterAreaIsInPhotoPixels() {
        WaterFlowConfigUtil.init();
        WaterFlowBean remote = null;
        for (WaterFlowBean bean : WaterFlowConfigUtil.getFlatItems()) {
            if ("waves".equals(bean.name)) remote = bean;
        }
        assertNotNull(remote);
        assertEquals(DownloadState.FAIL, WaterFlowConfigUtil.getMaterialState(remote));
        AtomicReference<DownloadState> state = new AtomicReference<>();
        WaterFlowConfigUtil.downloadMaterial(remote, (tag, now, total, s) -> state.set(s));
        assertEquals(DownloadState.SUCCESS, await(state));
        assertEquals(DownloadState.SUCCESS, WaterFlowConfigUtil.getMaterialState(remote));

        Rect rect = new Rect();
        Bitmap mask = SegmentManager.waterSeg(halves(1280, 960, false), rect);
        assertNotNull(mask);
        assertEquals(1280, mask.getWidth());
        assertEquals(0, rect.left);
        assertEquals(1280, rect.right);
        assertEquals(960, rect.bottom);
        assertTrue(rect.toString(), Math.abs(rect.top - 480) <= 3);
    }

    @Test
    public void effectDownloadsItsDecorAndBuildsItsOverlayView() {
        EffectConfigUtil.init();
        EffectBean polaroid = EffectConfigUtil.findEffectByFileName("polaroid");
        assertEquals(DownloadState.FAIL, EffectConfigUtil.checkResources(polaroid));
        AtomicReference<DownloadState> state = new AtomicReference<>();
        EffectConfigUtil.downloadEffectResources(polaroid, (tag, now, total, s) -> state.set(s));
        assertEquals(DownloadState.SUCCESS, await(state));
        assertEquals(DownloadState.SUCCESS, EffectConfigUtil.checkResources(polaroid));

        EffectImageView view = Host.onMain(() -> {
            EffectImageView v = EffectViewFactory.createView(Host.app(), polaroid.viewEffect);
            v.applyEffect(polaroid.viewEffect, 400, 300);
            return v;
        });
        assertTrue(view instanceof PolaroidView5);
        // The full-screen decor image and the date label.
        assertEquals(2, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof ImageView);
        assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());
        assertNull(EffectViewFactory.createView(Host.app(), null));
    }

    @Test
    public void dispersionListsItsEffectsAndSegmentsTheSubject() {
        List<String> names = new ArrayList<>();
        for (Dispersion d : DispersionManager.getDispersions()) {
            names.add(d.name);
        }
        assertEquals(Arrays.asList("Dust", "Square", "Star"), names);

        Bitmap mask = SegmentManager.commonSegBm(halves(600, 800, true));
        assertEquals(512, mask.getWidth());
        assertEquals(Color.WHITE, mask.getPixel(256, 100));
        assertEquals(0, mask.getPixel(256, 400));
    }
}
