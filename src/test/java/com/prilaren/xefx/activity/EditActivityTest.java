/*
 * Opens EditActivity with intents from EditorFixture and checks the editor's behaviour through its
 * views. The tests cover preview playback and the time label, scrubbing by dragging the frame
 * strip, and the tools that differ for photo and video. They also check that each nav button opens
 * and cancels its panel, that a toolType extra opens a tool at once, and that template extras
 * apply stickers or open the sky or effect panel on a group. A last test checks the back
 * confirmation dialog. Most checks poll with EditorFixture.waitFor, because playback and loading
 * run asynchronously.
 */
package com.prilaren.xefx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.TestServer;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.util.cache.StickerPackManager;
import com.prilaren.xefx.view.OkStickerView;
import com.prilaren.xefx.bean.ToolType;
import com.prilaren.xefx.view.CustomScrollView;
import com.ryzenrise.seffct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The editor opened the way the album opens it (mediaInfo, optional toolType): the preview plays
 * and pauses, the timeline shows thumbnails and scrubs, tools open their panels, back asks first.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class EditActivityTest {

    @Test
    public void videoPlaysPausesAndTimelineScrubs() throws Exception {
        EditActivity activity = EditorFixture.open(EditorFixture.intent(EditorFixture.video()));
        View play = activity.findViewById(R.id.iv_play);
        // the first ready frame starts playback from 0 and the played time moves
        EditorFixture.waitFor(play::isSelected, 5000);
        EditorFixture.waitFor(() -> "00:01".equals(EditorFixture.playedTime(activity)), 5000);
        // The water flow tool stays hidden for a video; the photo test expects it visible.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_nav_water_flow).getVisibility());
        // thumbnails: the head spacer and at least one frame
        EditorFixture.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.ll_frames)).getChildCount() > 1, 5000);

        // Tapping play while it is selected pauses, which clears the selected state.
        Host.click(play);
        assertFalse(play.isSelected());

        // dragging the strip to its end seeks the player to the end of the clip (2 s), a time
        // playback never shows as it loops before it
        CustomScrollView strip = activity.findViewById(R.id.scv_frames);
        // Moves the finger from x = 300 to x = 0, so the content scrolls towards its end.
        drag(strip, 300, 0);
        EditorFixture.waitFor(() -> "00:02".equals(EditorFixture.playedTime(activity)), 5000);

        Host.click(play);
        assertTrue(play.isSelected());
    }

    /**
     * Sends down, 30 moves and up at y = 10. From 300 to 0, move i is at 300 − 10·i: 290 first, 0
     * last. The moves are 16 ms apart, and the up comes at t + 496.
     */
    private static void drag(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        Host.run(() -> {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
            // small steps, as a finger moves
            for (int i = 1; i <= 30; i++) {
                float x = fromX + (toX - fromX) * i / 30;
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 31 * 16, MotionEvent.ACTION_UP, toX, 10, 0));
        });
    }

    @Test
    public void photoPlaysAsStillAndShowsPhotoTools() throws Exception {
        EditActivity activity = EditorFixture.open(EditorFixture.intent(EditorFixture.photo()));
        EditorFixture.waitFor(() -> activity.findViewById(R.id.iv_play).isSelected(), 5000);
        EditorFixture.waitFor(() -> "00:01".equals(EditorFixture.playedTime(activity)), 5000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_nav_water_flow).getVisibility());
    }

    @Test
    public void eachToolOpensItsPanelAndClosesBack() throws Exception {
        EditActivity activity = EditorFixture.open(EditorFixture.intent(EditorFixture.photo()));
        EditorFixture.waitFor(() -> activity.findViewById(R.id.iv_play).isSelected(), 5000);
        // Each row holds a nav button, the panel it must show and that panel's cancel button.
        int[][] tools = {
                {R.id.rl_nav_filter, R.id.rl_filter_panel, R.id.iv_filter_cancel},
                {R.id.rl_nav_sky, R.id.rl_sky_panel, R.id.iv_sky_cancel},
                {R.id.rl_nav_camera_fx, R.id.rl_camera_fx_panel, R.id.iv_camera_fx_cancel},
                {R.id.rl_nav_effect, R.id.rl_effect_panel, R.id.iv_effect_cancel},
                {R.id.rl_nav_water_flow, R.id.rl_water_panel, R.id.iv_water_cancel},
                {R.id.rl_nav_sticker, R.id.rl_sticker_panel, R.id.iv_sticker_cancel},
                {R.id.rl_nav_text, R.id.rl_text_panel, R.id.iv_text_add_cancel},
                {R.id.rl_nav_dispersion, R.id.rl_dispersion_panel, R.id.iv_dispersion_cancel},
        };
        View bottomBar = activity.findViewById(R.id.scv_bottom_bar);
        for (int[] tool : tools) {
            Host.click(activity.findViewById(tool[0]));
            // The resource entry name labels each assertion, so a failure names the tool.
            String name = activity.getResources().getResourceEntryName(tool[0]);
            assertEquals(name, View.VISIBLE, activity.findViewById(tool[1]).getVisibility());
            // While a panel is open the bottom bar is GONE; the cancel button must bring it back.
            assertEquals(name, View.GONE, bottomBar.getVisibility());
            Host.click(activity.findViewById(tool[2]));
            assertEquals(name, View.VISIBLE, bottomBar.getVisibility());
        }
    }

    @Test
    public void toolTypeOpensItsToolAtOnce() throws Exception {
        Intent intent = EditorFixture.intent(EditorFixture.video());
        // ToolType.FILTER should make the filter panel visible without any tap.
        intent.putExtra("toolType", ToolType.FILTER);
        EditActivity activity = EditorFixture.open(intent);
        EditorFixture.waitFor(() -> activity.findViewById(R.id.rl_filter_panel) != null
                && activity.findViewById(R.id.rl_filter_panel).getVisibility() == View.VISIBLE, 5000);
    }

    /** Started from a home template as AlbumActivity starts it: its effects are applied by type. */
    @Test
    public void templateAppliesItsEffectsByType() throws Exception {
        // The sticker template needs the served sticker configs, so the server starts and
        // StickerPackManager loads first.
        TestServer.start();
        Host.run(StickerPackManager::init);
        // 0: stickers, each entry added on the photo
        EditActivity activity = openTemplate(0, "basic/star");
        EditorFixture.waitFor(() -> overlayStickers(activity) == 1, 5000);
        // 1: sky, its panel opens on the entry's group
        EditActivity sky = openTemplate(1, "Pro/sky_night");
        EditorFixture.waitFor(() -> selectedGroup(sky, R.id.rv_sky_groups) != null, 5000);
        assertTrue(sky.findViewById(R.id.rl_sky_panel).isShown());
        assertEquals("Pro", selectedGroup(sky, R.id.rv_sky_groups));
        // 2: effect, its panel opens on the entry's group
        EditActivity effect = openTemplate(2, "Retro/lomo");
        EditorFixture.waitFor(() -> selectedGroup(effect, R.id.rv_effect_groups) != null, 5000);
        assertTrue(effect.findViewById(R.id.rl_effect_panel).isShown());
        assertEquals("Retro", selectedGroup(effect, R.id.rv_effect_groups));
    }

    /**
     * Builds a template with one effect entry, written as group/name. For "Pro/sky_night" the sky
     * panel must select the Pro group. The url is built from the type, for example
     * "template_1.mp4", and it is also passed as templateVideo.
     */
    private static EditActivity openTemplate(int type, String effect) throws Exception {
        TemplateBean template = new TemplateBean();
        template.url = "template_" + type + ".mp4";
        template.effectType = type;
        template.effects = new ArrayList<>(Collections.singletonList(effect));
        Intent intent = EditorFixture.intent(EditorFixture.photo());
        intent.putExtra("templateBean", template);
        intent.putExtra("templateVideo", template.url);
        return EditorFixture.open(intent);
    }

    /**
     * Counts only OkStickerView children, ignoring any other views in the overlay.
     */
    private static int overlayStickers(EditActivity activity) {
        ViewGroup overlay = activity.findViewById(R.id.fl_over_layer);
        int n = 0;
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof OkStickerView) n++;
        }
        return n;
    }

    /**
     * Returns the text of the first selected tv_name among the rows laid out. It returns null
     * while the list is missing or nothing is selected, so the wait keeps polling.
     */
    private static String selectedGroup(EditActivity activity, int listId) {
        RecyclerView groups = activity.findViewById(listId);
        for (int i = 0; groups != null && i < groups.getChildCount(); i++) {
            TextView name = groups.getChildAt(i).findViewById(R.id.tv_name);
            if (name.isSelected()) return name.getText().toString();
        }
        return null;
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        EditActivity activity = EditorFixture.open(EditorFixture.intent(EditorFixture.video()));
        Host.run(activity::onBackPressed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Declining the dialog keeps the editor open.
        Host.click(dialog.findViewById(R.id.tv_inactive));
        assertFalse(activity.isFinishing());

        Host.run(activity::onBackPressed);
        dialog = ShadowDialog.getLatestDialog();
        // Confirming a second dialog finishes the editor.
        Host.click(dialog.findViewById(R.id.tv_active));
        assertTrue(activity.isFinishing());
    }
}
