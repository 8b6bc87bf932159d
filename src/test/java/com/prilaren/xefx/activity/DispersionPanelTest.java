/*
 * Runs the dispersion panel on a photo. The memory shadow reports 4 GB before each test, because
 * the nav button must be shown before the panel can open. The first test chooses a dispersion,
 * reads the panel's private mask through reflection and starts the mask editor with the intent the
 * panel sent. It then hands the editor's result back and checks that the panel's mask is replaced.
 * The other tests check that the tutorial dialog plays the bytes served from stubs/cdn/res/new,
 * and that a pro row starts ProActivity without applying anything.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.activity.camerafx.EditDispersionPanel;
import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.dialog.TutorialResDialog;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.util.cache.NewResManager;
import com.prilaren.xefx.view.motion.TouchMaskView;
import com.ryzenrise.seffct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dispersion tool on a photo, on a device with 4 GB: choosing a dispersion segments the
 * subject and sets it on the preview; the brush opens the mask editor (request 101) and the mask
 * it returns is the panel's; done keeps the dispersion; the tutorial fetches its video from the
 * resource server and plays it; a pro dispersion opens Pro.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DispersionPanelTest {

    @Before
    public void device() throws Exception {
        // SkyPanelTest's setup loads the configs the panel needs; the memory info is set
        // afterwards, before any activity opens.
        new SkyPanelTest().configs();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 × 2^30 = 4,294,967,296 bytes; the long literal keeps the shift from
        // overflowing an int.
        info.totalMem = 4L << 30;
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * Opens the editor through SkyPanelTest, checks the nav button is shown, opens the panel and
     * waits until its effect list has rows, so row taps can find them.
     */
    private static EditActivity openDispersion(MediaInfo info) {
        EditActivity activity = SkyPanelTest.open(info);
        View button = activity.findViewById(R.id.rl_nav_dispersion);
        assertTrue(button.isShown());
        Host.click(button);
        assertTrue(activity.findViewById(R.id.rl_dispersion_panel).isShown());
        FilterPanelTest.waitForRows(activity, R.id.rv_dispersion_effects);
        return activity;
    }

    /**
     * Reads the private dispersionPanel field of EditActivity, then the maskBitmap field of that
     * object's runtime class. A rename of either field throws NoSuchFieldException.
     */
    private static Bitmap panelMask(EditActivity activity) throws Exception {
        Field panel = EditActivity.class.getDeclaredField("dispersionPanel");
        panel.setAccessible(true);
        Object p = panel.get(activity);
        Field mask = p.getClass().getDeclaredField("maskBitmap");
        mask.setAccessible(true);
        return (Bitmap) mask.get(p);
    }

    @Test
    public void dispersionAppliesAndBrushMaskComesBackToThePanel() throws Exception {
        MediaInfo photo = SkyPanelTest.photo(true, false);
        EditActivity activity = openDispersion(photo);
        VideoPreviewDrawer renderer = FilterPanelTest.renderer(activity);

        // row 1 is Dust
        StickerPanelTest.tapRow(activity, R.id.rv_dispersion_effects, 1);
        EditorFixture.waitFor(() -> renderer.dispersion != null, 10000);
        assertEquals("Dust", ((Dispersion) renderer.dispersion).name);
        // the segmentation mask, an eighth of the segmenter's 512
        assertEquals(64, panelMask(activity).getWidth());
        // it marks the subject, the photo's bright top half
        assertEquals(Color.WHITE, panelMask(activity).getPixel(32, 8));
        // A pixel in the dark bottom half is fully transparent, so only the subject is marked.
        assertEquals(0, Color.alpha(panelMask(activity).getPixel(32, 56)));

        Host.click(activity.findViewById(R.id.iv_brush_dispersion));
        ShadowActivity shadow = shadowOf(activity);
        // The panel may start the editor after a delay, so the test polls until the shadow records
        // a start for result.
        EditorFixture.waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 10000);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        Intent intent = started.intent;
        assertEquals(DrawMaskActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(photo.mediaPath, intent.getStringExtra("imagePath"));
        assertTrue(new File(intent.getStringExtra("maskPath")).exists());
        // saveDir must be the cache dispersion folder with a trailing separator, the same form
        // DrawMaskActivityTest builds.
        assertEquals(new File(activity.getCacheDir(), "dispersion").getPath() + File.separator, intent.getStringExtra("saveDir"));
        assertEquals(0, intent.getIntExtra("maskFromType", -1));

        // a stroke in the mask editor, then done
        DrawMaskActivity editor = Host.start(DrawMaskActivity.class, intent);
        Host.waitFor(() -> DrawMaskActivityTest.maskView(editor) != null, 10000);
        TouchMaskView view = DrawMaskActivityTest.maskView(editor);
        // One stroke across the middle row, from 30% to 60% of the view's width.
        float y = view.getHeight() * 0.5f;
        DrawMaskActivityTest.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() * 0.3f, y);
        DrawMaskActivityTest.touch(view, MotionEvent.ACTION_MOVE, view.getWidth() * 0.6f, y);
        DrawMaskActivityTest.touch(view, MotionEvent.ACTION_UP, view.getWidth() * 0.6f, y);
        Host.click(editor.findViewById(R.id.doneBtn));
        Host.waitFor(editor::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();

        // Hands the editor's result intent back to the panel under the original intent, as the
        // system would after the editor finishes.
        Host.run(() -> shadow.receiveResult(intent, Activity.RESULT_OK, result));
        // the editor's mask, full size, is now the panel's
        EditorFixture.waitFor(() -> {
            // panelMask declares checked exceptions, which the poll lambda cannot throw, so any
            // failure is rethrown as an AssertionError.
            try {
                return panelMask(activity).getWidth() == 512;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);

        // Done hides the panel, and the Dust dispersion stays on the renderer and in the activity.
        Host.click(activity.findViewById(R.id.iv_dispersion_done));
        assertFalse(activity.findViewById(R.id.rl_dispersion_panel).isShown());
        assertEquals("Dust", ((Dispersion) renderer.dispersion).name);
        assertTrue(activity.hasDispersion());
    }

    @Test
    public void tutorialDownloadsAndPlaysTheServedVideo() throws Exception {
        EditActivity activity = openDispersion(SkyPanelTest.photo(true, false));
        // The tutorial file must be absent first, so the click is what fetches it.
        File file = NewResManager.getPopResFile(EditDispersionPanel.tutorialRes);
        assertFalse(file.exists());
        Host.click(activity.findViewById(R.id.iv_dispersion_tutorial));
        EditorFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialResDialog, 10000);
        // The downloaded file must match, byte for byte, the file of the same name under the
        // server's stubs/cdn/res/new.
        assertArrayEquals(Files.readAllBytes(new File("stubs/cdn/res/new", file.getName()).toPath()), Files.readAllBytes(file.toPath()));
        VideoView video = ShadowDialog.getLatestDialog().findViewById(R.id.show_video);
        assertEquals(file.getAbsolutePath(), shadowOf(video).getVideoPath());
        // the player has the video ready: it plays
        Host.run(() -> shadowOf(video).getOnPreparedListener().onPrepared(null));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void proDispersionOpensPro() throws Exception {
        EditActivity activity = openDispersion(SkyPanelTest.photo(true, false));
        // row 3 is Star, pro
        StickerPanelTest.tapRow(activity, R.id.rv_dispersion_effects, 3);
        Intent pro = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
        // The pro row starts ProActivity with the from extra at 15, and the activity has no
        // dispersion afterwards.
        assertEquals(15, pro.getIntExtra("from", 0));
        assertFalse(activity.hasDispersion());
    }
}
