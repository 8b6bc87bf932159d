/*
 * Tests the editor's sticker tool on the fixture photo. The sticker, filter and camera-effect
 * managers are initialised on the main thread after the test server starts. The helpers move
 * through the tool in a fixed order: tapRow forces a RecyclerView to lay out so a given position
 * has a bound row, and then clicks it. stickers and lastSticker read the OkStickerView children of
 * the overlay layer. touch sends a down, ten moves and an up to a view. barRow and dragEndHandle
 * do the same for the timeline's bar list. tapRow, touch, barRow and dragEndHandle are
 * package-visible so other panel tests can reuse them.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.TestServer;
import com.prilaren.xefx.util.cache.CameraFxManager;
import com.prilaren.xefx.util.cache.FilterManager;
import com.prilaren.xefx.util.cache.StickerPackManager;
import com.prilaren.xefx.view.OkStickerView;
import com.prilaren.xefx.view.fxsticker.BitmapCache;
import com.prilaren.xefx.view.fxsticker.FxStickerView;
import com.ryzenrise.seffct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sticker tool of the editor opened the way the album opens it: stickers from the packs, one
 * bundled and one fetched from the resource server, moved, deleted, at most 10, favourites, and
 * a pro sticker for a user who is not pro.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class StickerPanelTest {

    @Before
    public void configs() throws Exception {
        // Started before the managers initialise, so stickers that are not bundled can be fetched
        // from the resource server.
        TestServer.start();
        // what the app's start does once the user has agreed to the policy
        Host.run(() -> {
            StickerPackManager.init();
            FilterManager.init();
            CameraFxManager.init();
        });
    }

    /**
     * The play button turning selected is the readiness signal; tools are opened only after it.
     */
    static EditActivity openReady() throws Exception {
        EditActivity activity = EditorFixture.open(EditorFixture.intent(EditorFixture.photo()));
        EditorFixture.waitFor(() -> activity.findViewById(R.id.iv_play).isSelected(), 5000);
        return activity;
    }

    /**
     * Runs on the main thread. The list is measured at an exact 2000 px width, and at its own
     * height, or 200 px before it has one, so enough rows are bound.
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, which
     * makes the click throw instead of silently missing.
     */
    static void tapRow(EditActivity activity, int listId, int position) {
        Host.run(() -> {
            RecyclerView list = activity.findViewById(listId);
            list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight() > 0 ? list.getHeight() : 200, View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getLeft() + 2000, list.getBottom());
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        });
    }

    private static ViewGroup overlay(EditActivity activity) {
        return activity.findViewById(R.id.fl_over_layer);
    }

    /**
     * Counts only OkStickerView children, so any other views in the overlay do not change the
     * count.
     */
    private static int stickers(EditActivity activity) {
        int n = 0;
        ViewGroup overlay = overlay(activity);
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof OkStickerView) n++;
        }
        return n;
    }

    /**
     * Assumes that the newest sticker is the overlay's last child; the cast fails if that child is
     * not a sticker.
     */
    private static OkStickerView lastSticker(EditActivity activity) {
        ViewGroup overlay = overlay(activity);
        return (OkStickerView) overlay.getChildAt(overlay.getChildCount() - 1);
    }

    /**
     * Coordinates are local to v, because the events are dispatched to v directly. Moves are
     * spread evenly: from 100 to 140, step i is at 100 + 40 * i / 10, so 104, 108 and so on up to
     * 140, each 16 ms apart, and the up comes at 176 ms. When the start and end points are equal,
     * the gesture acts as a tap.
     */
    static void touch(View v, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        Host.run(() -> {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
            for (int i = 1; i <= 10; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                        fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11 * 16, MotionEvent.ACTION_UP, toX, toY, 0));
        });
    }

    @Test
    public void bundledAndDownloadedStickersAreAddedMovedAndDeleted() throws Exception {
        EditActivity activity = openReady();
        Host.click(activity.findViewById(R.id.rl_nav_sticker));
        assertTrue(activity.findViewById(R.id.rl_sticker_panel).isShown());

        // the bundled star is added at once, animated
        tapRow(activity, R.id.rv_stickers, 0);
        assertEquals(1, stickers(activity));
        OkStickerView star = lastSticker(activity);
        // A FxStickerView content view marks the sticker as animated rather than static.
        assertTrue(star.getContentView() instanceof FxStickerView);

        // the heart is fetched from the resource server first, then a second tap adds it
        tapRow(activity, R.id.rv_stickers, 1);
        EditorFixture.waitFor(() -> StickerPackManager.isStickerDownloaded("basic/heart"), 10000);
        // Both conditions are needed: the sticker reports as downloaded, and its zip is gone from
        // the stickers directory, before the second tap.
        EditorFixture.waitFor(() -> !new java.io.File(StickerPackManager.stickersDir, "basic/heart.zip").exists(), 10000);
        tapRow(activity, R.id.rv_stickers, 1);
        // while the panel is open a new choice replaces the sticker being added
        assertEquals(1, stickers(activity));
        Host.click(activity.findViewById(R.id.iv_sticker_done));
        assertFalse(activity.findViewById(R.id.rl_sticker_panel).isShown());

        // a tap selects it (border and handles), then it is dragged by its body
        OkStickerView heart = lastSticker(activity);
        // A tap in the centre selects the sticker; the layout must settle before the drag, so the
        // handles are in place.
        touch(heart, heart.getWidth() / 2f, heart.getHeight() / 2f, heart.getWidth() / 2f, heart.getHeight() / 2f);
        EditorFixture.waitFor(() -> !heart.isLayoutRequested(), 2000);
        float x = heart.getX();
        touch(heart, heart.getWidth() / 2f, heart.getHeight() / 2f, heart.getWidth() / 2f + 40, heart.getHeight() / 2f);
        // The drag moves the sticker's x by the 40 px the finger moved, within 1 px.
        assertEquals(x + 40, heart.getX(), 1f);

        // the delete corner removes it
        EditorFixture.waitFor(() -> !heart.isLayoutRequested(), 2000);
        // A tap 2 px from the top-left corner lands on the delete corner, which leaves no stickers
        // in the overlay.
        touch(heart, 2, 2, 2, 2);
        assertEquals(0, stickers(activity));
    }

    @Test
    public void draggingTheRotateHandleScalesTheStickerEvenly() throws Exception {
        EditActivity activity = openReady();
        Host.click(activity.findViewById(R.id.rl_nav_sticker));
        tapRow(activity, R.id.rv_stickers, 0);
        Host.click(activity.findViewById(R.id.iv_sticker_done));
        OkStickerView star = lastSticker(activity);
        // Waits for a real size, because the sticker's width is 0 until its first layout.
        EditorFixture.waitFor(() -> !star.isLayoutRequested() && star.getWidth() > 0, 2000);
        int width = star.getWidth();
        int height = star.getHeight();
        // a tap selects it, showing the handles
        touch(star, width / 2f, height / 2f, width / 2f, height / 2f);
        EditorFixture.waitFor(() -> !star.isLayoutRequested(), 2000);

        // the handle in the bottom-right corner is dragged away from the centre
        touch(star, width - 2, height - 2, width + 150, height + 150);
        EditorFixture.waitFor(() -> !star.isLayoutRequested(), 2000);
        assertTrue(star.getWidth() > width);
        assertTrue(star.getHeight() > height);
        // The aspect ratio must stay within 0.01; a 200 x 100 sticker has a ratio of 2 and must
        // still be about 2 after growing.
        assertEquals((float) width / height, (float) star.getWidth() / star.getHeight(), 0.01f);
    }

    @Test
    public void threeFrameStickerHasItsFramesDecodedWhilePlaying() throws Exception {
        EditActivity activity = openReady();
        Host.click(activity.findViewById(R.id.rl_nav_sticker));
        // the bundled star has three frames
        tapRow(activity, R.id.rv_stickers, 0);
        assertTrue(((FxStickerView) lastSticker(activity).getContentView()).isPlaying());
        // The star's directory must hold exactly 3 files, one per frame.
        File[] frames = new File(StickerPackManager.stickersDir, "basic/star").listFiles();
        assertEquals(3, frames.length);
        // The first frame's path must show up in BitmapCache while the sticker plays.
        EditorFixture.waitFor(() -> BitmapCache.getInstance().get(frames[0].getPath()) != null, 5000);
    }

    @Test
    public void atMostTenStickers() throws Exception {
        EditActivity activity = openReady();
        Host.click(activity.findViewById(R.id.rl_nav_sticker));
        // Each round adds one star, closes the picker with done, and opens the picker again
        // through the timeline's add button.
        for (int i = 0; i < 10; i++) {
            tapRow(activity, R.id.rv_stickers, 0);
            Host.click(activity.findViewById(R.id.iv_sticker_done));
            // with stickers on the photo the timeline's add button opens the picker again
            Host.click(activity.findViewById(R.id.iv_add_sticker));
        }
        assertEquals(10, stickers(activity));
        // An eleventh tap adds nothing and shows the limit toast; the text is compared exactly.
        tapRow(activity, R.id.rv_stickers, 0);
        assertEquals(10, stickers(activity));
        assertEquals("You can add at most 10 stickers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEndHandleOfAStickerBarFollowsTheFinger() throws Exception {
        EditActivity activity = openReady();
        Host.click(activity.findViewById(R.id.rl_nav_sticker));
        tapRow(activity, R.id.rv_stickers, 0);
        Host.click(activity.findViewById(R.id.iv_sticker_done));

        int[] ends = dragEndHandle(activity, R.id.rv_sticker_bars, R.id.sticker_bar);
        // The bar's end must be 50 px left of its old right edge, within 2 px; an edge at 300 must
        // end near 250.
        assertEquals(ends[0] - 50, ends[1], 2);
    }

    /** Lays out the timeline's bar list and returns the row of its first bar. Runs on the main thread. */
    static View barRow(EditActivity activity, int listId) {
        RecyclerView bars = activity.findViewById(listId);
        // The bar list is measured at its own width and a fixed height of 400, and laid out from
        // its top, so its rows are bound before lookup.
        bars.measure(View.MeasureSpec.makeMeasureSpec(bars.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        bars.layout(bars.getLeft(), bars.getTop(), bars.getRight(), bars.getTop() + 400);
        // Adapter position 1 is used as the row of the first bar.
        return bars.findViewHolderForAdapterPosition(1).itemView;
    }

    /**
     * Presses the first bar's right edge and moves it 50px to the left; gives the edge before and
     * the bar's end after.
     */
    static int[] dragEndHandle(EditActivity activity, int listId, int barId) {
        // Results are written into an array because a lambda can only capture effectively final
        // locals.
        int[] ends = new int[2];
        Host.run(() -> {
            View row = barRow(activity, listId);
            View bar = row.findViewById(barId);
            ends[0] = bar.getRight();
            long t = SystemClock.uptimeMillis();
            // All three events go to the row at y = 10, starting at the bar's right edge.
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ends[0], 10, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, ends[0] - 50, 10, 0));
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_UP, ends[0] - 50, 10, 0));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
            // The end is read from the margin layout params rather than getRight, since no layout
            // pass runs between the drag and this read in the same block.
            ends[1] = lp.leftMargin + lp.width;
        });
        return ends;
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        EditActivity activity = openReady();
        Host.click(activity.findViewById(R.id.rl_nav_sticker));
        RecyclerView packs = activity.findViewById(R.id.rv_sticker_packs);
        // The pack count is taken before favouriting, so the favourites pack shows up as exactly
        // one extra pack.
        int packCount = packs.getAdapter().getItemCount();
        tapRow(activity, R.id.rv_stickers, 0);
        View favourite = activity.findViewById(R.id.iv_favorites);
        assertFalse(favourite.isSelected());

        Host.click(favourite);
        assertTrue(favourite.isSelected());
        // the favourites pack appears first in the pack list and is kept in stickers_collected.json
        assertEquals(packCount + 1, packs.getAdapter().getItemCount());
        Host.click(activity.findViewById(R.id.iv_sticker_done));
        // Waits until the collected file exists and contains "star", because it is written after
        // done is tapped.
        EditorFixture.waitFor(() -> StickerPackManager.collectedFile.exists()
                && com.prilaren.utils.FileUtils.readFile(StickerPackManager.collectedFile.getPath()).contains("star"), 5000);

        Host.click(activity.findViewById(R.id.iv_add_sticker));
        tapRow(activity, R.id.rv_stickers, 0);
        // The same star is picked again, and its favourite button shows selected.
        assertTrue(favourite.isSelected());
        Host.click(favourite);
        assertFalse(favourite.isSelected());
        // Removing the favourite brings the pack count back to the starting value.
        assertEquals(packCount, packs.getAdapter().getItemCount());
    }

    @Test
    public void proStickerOpensProForUserWhoIsNotPro() throws Exception {
        EditActivity activity = openReady();
        Host.click(activity.findViewById(R.id.rl_nav_sticker));
        // Pack position 1 is opened first, so sticker position 0 here is that pack's pro sticker.
        tapRow(activity, R.id.rv_sticker_packs, 1);
        tapRow(activity, R.id.rv_stickers, 0);

        Intent pro = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
        // The "from" extra must be 1; the default 0 makes a missing extra fail the assertion.
        assertEquals(1, pro.getIntExtra("from", 0));
        // No sticker is added to the photo when Pro opens instead.
        assertEquals(0, stickers(activity));
    }
}
