/*
 * Exercises the editor's effect panel through its UI. Setup reuses StickerPanelTest's
 * configuration and then loads the effect config on the main thread. openEffects() opens a ready
 * editor, taps the effect tab and waits for the effect list. Each test then taps rows and checks
 * what lands in the preview's overlay group and in the renderer's overlay field, or checks the Pro
 * intent, the VHS label size or the favourites toggle.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.bean.EffectBean;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.cache.EffectConfigUtil;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.xefx.view.effectview.LomoView1;
import com.prilaren.xefx.view.effectview.PolaroidView5;
import com.prilaren.xefx.view.effectview.VHSView7;
import com.ryzenrise.seffct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The effect tool: an effect fetched from the resource server puts the overlay view its layer
 * names on the preview's overlay, a new choice replaces it, done keeps it; a pro effect opens Pro;
 * cancel takes the effect away.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class EffectPanelTest {

    @Before
    public void configs() throws Exception {
        // Calls StickerPanelTest's setup directly, then runs EffectConfigUtil.init on the main
        // thread so the effect lookups below can find their beans.
        new StickerPanelTest().configs();
        Host.run(EffectConfigUtil::init);
    }

    private static EditActivity openEffects() throws Exception {
        EditActivity activity = StickerPanelTest.openReady();
        Host.click(activity.findViewById(R.id.rl_nav_effect));
        // Returns only once the effect list has more than one row.
        FilterPanelTest.waitForRows(activity, R.id.rv_effect_items);
        return activity;
    }

    @Test
    public void downloadedEffectPutsItsOverlayViewAndDoneKeepsIt() throws Exception {
        EditActivity activity = openEffects();
        VideoPreviewDrawer renderer = FilterPanelTest.renderer(activity);
        ViewGroup overlay = activity.findViewById(R.id.fl_effect_over_layer);
        // Kept so the test can poll the download state of this effect's resources.
        EffectBean polaroid = EffectConfigUtil.findEffectByFileName("polaroid");

        // row 1 is Lomo, shipped with the app
        StickerPanelTest.tapRow(activity, R.id.rv_effect_items, 1);
        assertEquals(1, overlay.getChildCount());
        assertTrue(overlay.getChildAt(0) instanceof LomoView1);
        // The renderer must hold the very overlay group from the layout, not a copy.
        assertSame(overlay, renderer.overlay);

        // row 2 is Polaroid, its frame on the resource server: the first tap fetches it
        StickerPanelTest.tapRow(activity, R.id.rv_effect_items, 2);
        // The first tap only starts the fetch; polling for SUCCESS, with the main looper clock
        // moving, lets the download finish before the second tap applies the effect. The child
        // count of 1 afterwards shows Polaroid replaced Lomo rather than being added beside it.
        EditorFixture.waitFor(() -> EffectConfigUtil.checkResources(polaroid) == DownloadState.SUCCESS, 10000);
        StickerPanelTest.tapRow(activity, R.id.rv_effect_items, 2);
        assertEquals(1, overlay.getChildCount());
        assertTrue(overlay.getChildAt(0) instanceof PolaroidView5);

        Host.click(activity.findViewById(R.id.iv_effect_done));
        // Done hides the panel but leaves the chosen overlay in place.
        assertFalse(activity.findViewById(R.id.rl_effect_panel).isShown());
        assertTrue(overlay.getChildAt(0) instanceof PolaroidView5);
    }

    @Test
    public void proEffectOpensProAndCancelTakesTheEffectAway() throws Exception {
        EditActivity activity = openEffects();
        VideoPreviewDrawer renderer = FilterPanelTest.renderer(activity);
        ViewGroup overlay = activity.findViewById(R.id.fl_effect_over_layer);
        StickerPanelTest.tapRow(activity, R.id.rv_effect_items, 1);

        // row 3 is VHS, pro
        StickerPanelTest.tapRow(activity, R.id.rv_effect_items, 3);
        // The editor is expected to send "from" as 9 here, against 7 from the filter panel.
        Intent pro = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(9, pro.getIntExtra("from", 0));
        // Tapping a pro effect leaves the earlier Lomo overlay in place.
        assertTrue(overlay.getChildAt(0) instanceof LomoView1);

        Host.click(activity.findViewById(R.id.iv_effect_cancel));
        assertFalse(activity.findViewById(R.id.rl_effect_panel).isShown());
        assertEquals(0, overlay.getChildCount());
        // Cancel clears both the overlay group and the renderer's reference, even for the Lomo
        // chosen before the pro tap.
        assertNull(renderer.overlay);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void vhsTimeLabelIsSixSpOnADenseScreen() throws Exception {
        // the licence state is read first, so its answer (not pro) comes while the editor opens
        ProManager.isPro();
        EditActivity activity = StickerPanelTest.openReady();
        // set by test code only: nothing in the app makes a user pro
        ProManager.setPro(true);
        try {
            Host.click(activity.findViewById(R.id.rl_nav_effect));
            FilterPanelTest.waitForRows(activity, R.id.rv_effect_items);
            ViewGroup overlay = activity.findViewById(R.id.fl_effect_over_layer);
            // row 3 is VHS
            StickerPanelTest.tapRow(activity, R.id.rv_effect_items, 3);
            // Polls for up to 5 s until the VHS view appears as the overlay's first child.
            EditorFixture.waitFor(() -> overlay.getChildAt(0) instanceof VHSView7, 5000);
            VHSView7 vhs = (VHSView7) overlay.getChildAt(0);
            TextView label = null;
            // Keeps the last TextView among the VHS view's direct children.
            for (int i = 0; i < vhs.getChildCount(); i++) {
                if (vhs.getChildAt(i) instanceof TextView) label = (TextView) vhs.getChildAt(i);
            }
            // On xhdpi the density is 2 and the default font scale is 1, so 6 sp is about 12 px;
            // the delta of 1 px allows for rounding.
            assertEquals(ScreenUtil.spToPx(6), label.getTextSize(), 1f);
        } finally {
            // Resetting in finally keeps later tests non-pro even when an assertion above fails.
            ProManager.setPro(false);
        }
    }

    @Test
    public void favouriteButtonOfTheEffectPanelKeepsTheEffect() throws Exception {
        EditActivity activity = StickerPanelTest.openReady();
        // the filter panel, above in the editor's layout, has a button of the same id
        Host.click(activity.findViewById(R.id.rl_nav_filter));
        Host.click(activity.findViewById(R.id.iv_filter_cancel));
        Host.click(activity.findViewById(R.id.rl_nav_effect));
        FilterPanelTest.waitForRows(activity, R.id.rv_effect_items);
        EffectBean lomo = EffectConfigUtil.findEffectByFileName("lomo");
        StickerPanelTest.tapRow(activity, R.id.rv_effect_items, 1);

        // Scoping the lookup to the effect panel's root reaches its own favourite button, not the
        // filter panel's button with the same id.
        View favourite = activity.findViewById(R.id.rl_effect_panel).findViewById(R.id.iv_effect_favorite);
        assertTrue(favourite.isShown());
        Host.click(favourite);
        assertTrue(EffectConfigUtil.isFavorite(lomo));
        assertTrue(favourite.isSelected());
        assertEquals(activity.getString(R.string.collect_suc), ShadowToast.getTextOfLatestToast());
        // the favourites group comes first
        RecyclerView groups = activity.findViewById(R.id.rv_effect_groups);
        assertEquals(2, groups.getAdapter().getItemCount());

        Host.click(favourite);
        assertFalse(EffectConfigUtil.isFavorite(lomo));
        assertEquals(activity.getString(R.string.collect_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(1, groups.getAdapter().getItemCount());
    }
}
