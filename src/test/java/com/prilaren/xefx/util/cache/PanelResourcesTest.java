package com.prilaren.xefx.util.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.prilaren.ncnn4j.SegmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The segmentation the sky and water flow panels rest on (the panels' own tests cover choosing,
 * downloading and the "no sky" / "no water" cases): the sky mask marks the sky half, and the
 * water area comes back in the photo's pixels, not the model's.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelResourcesTest {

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

    @Test
    public void masksFollowThePhoto() {
        Bitmap sky = SegmentManager.skySegBm(halves(300, 400, true));
        assertNotNull(sky);
        // The bright (sky) half is the mask's white half.
        assertEquals(Color.WHITE, sky.getPixel(256, 100));
        assertEquals(0, sky.getPixel(256, 400));

        Rect rect = new Rect();
        Bitmap water = SegmentManager.waterSeg(halves(1280, 960, false), rect);
        assertNotNull(water);
        assertEquals(1280, water.getWidth());
        assertEquals(0, rect.left);
        assertEquals(1280, rect.right);
        assertEquals(960, rect.bottom);
        assertTrue(rect.toString(), Math.abs(rect.top - 480) <= 3);
    }
}
