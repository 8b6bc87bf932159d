/*
 * Drives the editor's filter panel and reads back what it sets on the preview renderer. Setup
 * reuses StickerPanelTest's configuration. renderer() pulls the editor's private previewDrawer by
 * reflection and waitForRows() polls a list until it has more than one row; EffectPanelTest uses
 * both helpers too. The tests check lutMixFile and lookupIntensity after tap, slider, cancel and
 * done, and the Pro intent for a filter that is not free.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.widget.SeekBar;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.util.cache.FilterManager;
import com.ryzenrise.seffct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The filter tool: choosing a filter sets its LUT on the preview's renderer, the intensity bar
 * changes its strength, cancel restores the filter from before, done keeps it, a filter that is
 * not free opens Pro.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class FilterPanelTest {

    @Before
    public void configs() throws Exception {
        new StickerPanelTest().configs();
    }

    // the preview's renderer (a stand-in that keeps what the panels set on it)
    static VideoPreviewDrawer renderer(EditActivity activity) throws Exception {
        // Reflection on the field name: renaming previewDrawer makes this throw
        // NoSuchFieldException.
        Field field = EditActivity.class.getDeclaredField("previewDrawer");
        field.setAccessible(true);
        return (VideoPreviewDrawer) field.get(activity);
    }

    static void waitForRows(EditActivity activity, int listId) {
        EditorFixture.waitFor(() -> {
            androidx.recyclerview.widget.RecyclerView list = activity.findViewById(listId);
            // More than one row is needed because row 0 is the "none" entry.
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        }, 5000);
    }

    @Test
    public void filterAppliesChangesIntensityAndCancelRestores() throws Exception {
        EditActivity activity = StickerPanelTest.openReady();
        VideoPreviewDrawer renderer = renderer(activity);
        Host.click(activity.findViewById(R.id.rl_nav_filter));
        waitForRows(activity, R.id.rv_filters);

        // row 0 is "none"; row 1 is the bundled Sun filter
        StickerPanelTest.tapRow(activity, R.id.rv_filters, 1);
        // Row 1 maps to index 0 of getAllFilters, since row 0 is "none".
        assertEquals(FilterManager.getLutFile(FilterManager.getAllFilters().get(0)).getPath(), renderer.lutMixFile);
        assertTrue(renderer.lutMixFile.endsWith("sun.png"));

        SeekBar intensity = activity.findViewById(R.id.seekbar_filter);
        assertTrue(intensity.isShown());
        // setProgress runs on the main thread; a progress of 40 is expected to give 0.4, or
        // progress over 100.
        Host.run(() -> {
            intensity.setProgress(40);
        });
        assertEquals(0.4f, renderer.lookupIntensity, 0.001f);

        Host.click(activity.findViewById(R.id.iv_filter_cancel));
        // Nothing was chosen before, so cancel restores no LUT.
        assertNull(renderer.lutMixFile);
        assertFalse(activity.findViewById(R.id.rl_filter_panel).isShown());
    }

    @Test
    public void filterDoneKeepsIt() throws Exception {
        EditActivity activity = StickerPanelTest.openReady();
        VideoPreviewDrawer renderer = renderer(activity);
        Host.click(activity.findViewById(R.id.rl_nav_filter));
        waitForRows(activity, R.id.rv_filters);
        StickerPanelTest.tapRow(activity, R.id.rv_filters, 1);
        Host.click(activity.findViewById(R.id.iv_filter_done));
        assertTrue(renderer.lutMixFile.endsWith("sun.png"));
        assertTrue(activity.hasFilterEffect());
    }

    @Test
    public void proFilterOpensPro() throws Exception {
        EditActivity activity = StickerPanelTest.openReady();
        Host.click(activity.findViewById(R.id.rl_nav_filter));
        waitForRows(activity, R.id.rv_filters);
        // Frost, the last row, is not free
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.rv_filters);
        // The last row is at itemCount minus 1.
        StickerPanelTest.tapRow(activity, R.id.rv_filters, list.getAdapter().getItemCount() - 1);
        Intent pro = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(7, pro.getIntExtra("from", 0));
    }
}
