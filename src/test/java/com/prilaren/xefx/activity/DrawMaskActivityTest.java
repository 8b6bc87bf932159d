/*
 * Starts DrawMaskActivity with the extras the dispersion panel sends. The image comes from a
 * MediaStore content URI, and the mask is a white 512 by 512 JPEG in the cache dispersion folder.
 * The test waits until the TouchMaskView is added, paints one stroke with synthetic touch events,
 * then checks that undo and redo change the stroke count and the enabled state of the buttons.
 * Done must finish with RESULT_OK, a saved 512-pixel mask and a box around the stroke. An image
 * that cannot be read must cancel with the low-memory toast.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilaren.stub.media.MediaStoreProvider;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.view.motion.TouchMaskView;
import com.ryzenrise.seffct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mask editor started the way the dispersion panel starts it (request 101, imagePath, maskPath,
 * saveDir, maskFromType 0): paint a stroke, undo, redo, done writes the mask and returns maskPath
 * and box.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawMaskActivityTest {

    /**
     * Creates any missing parent folders, fills a bitmap with one colour and compresses it. The
     * quality of 90 affects only JPEG; PNG is lossless and ignores it.
     */
    private static File writeImage(File file, int w, int h, int color, Bitmap.CompressFormat format) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bm).drawColor(color);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bm.compress(format, 90, os);
        }
        return file;
    }

    private static Intent maskIntent(String imagePath) throws Exception {
        File cacheDir = new File(Host.app().getCacheDir(), "dispersion");
        // The segmentation mask the panel hands over: white everywhere, i.e. nothing marked yet.
        File mask = writeImage(new File(cacheDir, "brush_mask.jpg"), 512, 512, Color.WHITE, Bitmap.CompressFormat.JPEG);
        Intent intent = new Intent(Host.app(), DrawMaskActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("maskPath", mask.getPath());
        // The trailing separator is part of the expected saveDir value.
        intent.putExtra("saveDir", cacheDir.getPath() + File.separator);
        intent.putExtra("maskFromType", 0);
        return intent;
    }

    /**
     * Becomes non-null only once the editor has added a TouchMaskView as the second child of
     * touchContainer, so tests poll it to know that the editor is ready.
     */
    static TouchMaskView maskView(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.touchContainer);
        return container.getChildCount() > 1 && container.getChildAt(1) instanceof TouchMaskView
                ? (TouchMaskView) container.getChildAt(1) : null;
    }

    /**
     * Down time and event time are the same instant. The event goes to the view through Host.run,
     * so the view handles it as it would handle a real touch.
     */
    static void touch(TouchMaskView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        Host.run(() -> view.dispatchTouchEvent(e));
        e.recycle();
    }

    @Test
    public void paintUndoRedoDoneReturnsMask() throws Exception {
        File image = writeImage(new File(Host.app().getCacheDir(), "photo.png"), 300, 400, Color.BLUE, Bitmap.CompressFormat.PNG);
        // a small photo picked in the album reaches the panel, and so the editor, by its content URI
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Registers the PNG with the provider at 300 by 400, and the editor gets its content URI
        // instead of a file path.
        String uri = MediaStoreProvider.add(Host.app(), image, "image/png", 300, 400, 0).toString();
        DrawMaskActivity activity = Host.start(DrawMaskActivity.class, maskIntent(uri));
        Host.waitFor(() -> maskView(activity) != null, 10000);
        ImageView shown = activity.findViewById(R.id.ivImage);
        // The blue pixel at (5, 5) shows the editor loaded the image through the URI.
        assertEquals(Color.BLUE, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5));
        TouchMaskView view = maskView(activity);
        int w = view.getWidth(), h = view.getHeight();
        assertTrue(w > 0 && h > 0);
        // Undo starts disabled because no stroke exists yet.
        assertFalse(activity.findViewById(R.id.ivUndo).isEnabled());

        // A horizontal stroke through the middle.
        touch(view, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.5f);
        touch(view, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.5f);
        touch(view, MotionEvent.ACTION_MOVE, w * 0.7f, h * 0.5f);
        touch(view, MotionEvent.ACTION_UP, w * 0.7f, h * 0.5f);
        // Down, two moves and up make exactly one stroke.
        assertEquals(1, view.strokes.size());
        assertTrue(activity.findViewById(R.id.ivUndo).isEnabled());

        // Undo empties the stroke list and enables redo; redo restores the stroke and disables
        // itself again, because nothing is left to redo.
        Host.click(activity.findViewById(R.id.ivUndo));
        assertEquals(0, view.strokes.size());
        assertFalse(activity.findViewById(R.id.ivUndo).isEnabled());
        assertTrue(activity.findViewById(R.id.ivRedo).isEnabled());

        Host.click(activity.findViewById(R.id.ivRedo));
        assertEquals(1, view.strokes.size());
        assertFalse(activity.findViewById(R.id.ivRedo).isEnabled());

        Host.click(activity.findViewById(R.id.doneBtn));
        Host.waitFor(activity::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String maskPath = result.getStringExtra("maskPath");
        // The saved mask must sit under the dispersion folder given as saveDir.
        assertTrue(maskPath.startsWith(new File(Host.app().getCacheDir(), "dispersion").getPath()));
        Bitmap saved = BitmapFactory.decodeFile(maskPath);
        assertNotNull(saved);
        assertEquals(512, saved.getWidth());

        // The box covers the stroke only: it starts right of the left edge and ends left of the
        // right edge, and spans the stroke's middle.
        Rect box = result.getParcelableExtra("box");
        // With a 512-pixel mask, the stroke runs from about 153.6 (30%) to 358.4 (70%). The box
        // must start after 0 and before 153.6, and end after 358.4 and before 511, so it covers
        // the stroke and not the whole mask.
        assertTrue(box.toString(), box.left > 0 && box.left < 512 * 0.3f && box.right > 512 * 0.7f && box.right < 511);
        assertTrue(box.toString(), box.top < 256 && box.bottom > 256);
        // Type 0 saves painted areas black on white.
        assertTrue(Color.red(saved.getPixel(256, 256)) < 64);
        // JPEG output is inexact, so the checks use ranges: the red channel under 64 at the stroke
        // and over 192 at an unpainted corner.
        assertTrue(Color.red(saved.getPixel(5, 5)) > 192);
    }

    @Test
    public void unreadableImageCancelsWithLowMemoryToast() throws Exception {
        // The path is never written, so loading the image fails.
        File missing = new File(Host.app().getCacheDir(), "missing.png");
        DrawMaskActivity activity = Host.start(DrawMaskActivity.class, maskIntent(missing.getPath()));
        Host.waitFor(activity::isFinishing, 10000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(Host.app().getString(R.string.low_memory), ShadowToast.getTextOfLatestToast());
    }
}
