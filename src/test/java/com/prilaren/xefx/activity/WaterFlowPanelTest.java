package com.prilaren.xefx.activity;

import android.content.Intent;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.prilaren.xefx.util.cache.WaterFlowConfigUtil;
import com.prilaren.xefx.util.download.DownloadState;
import com.ryzenrise.seffct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The water flow tool on a photo: a material fetched from the resource server sets the water mask
 * on the preview, done keeps it; a photo without water gets the "no water" tip; a pro material
 * opens Pro and cancel takes the water away.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterFlowPanelTest {

    @Before
    public void configs() throws Exception {
        new SkyPanelTest().configs();
        Host.run(WaterFlowConfigUtil::init);
    }

    private static WaterFlowBean material(String name) {
        for (WaterFlowBean bean : WaterFlowConfigUtil.getFlatItems()) {
            if (name.equals(bean.name)) return bean;
        }
        throw new AssertionError(name);
    }

    private static EditActivity openWater(boolean flat) throws Exception {
        EditActivity activity = SkyPanelTest.open(SkyPanelTest.photo(false, flat));
        Host.click(activity.findViewById(R.id.rl_nav_water_flow));
        FilterPanelTest.waitForRows(activity, R.id.rv_water_effects);
        return activity;
    }

    @Test
    public void downloadedMaterialSetsWaterMaskAndDoneKeepsIt() throws Exception {
        EditActivity activity = openWater(false);
        VideoPreviewDrawer renderer = FilterPanelTest.renderer(activity);
        WaterFlowBean waves = material("waves");

        // row 2 is Waves, on the resource server: the first tap fetches it, the next one sets it
        StickerPanelTest.tapRow(activity, R.id.rv_water_effects, 2);
        EditorFixture.waitFor(() -> WaterFlowConfigUtil.getMaterialState(waves) == DownloadState.SUCCESS, 10000);
        StickerPanelTest.tapRow(activity, R.id.rv_water_effects, 2);
        EditorFixture.waitFor(() -> renderer.waterMask != null, 10000);
        assertSame(waves, renderer.waterMask);
        // the water is the bright lower half of the photo
        assertTrue(renderer.waterRect.toString(), renderer.waterRect.top > 0 && renderer.waterRect.bottom > renderer.waterRect.top);

        Host.click(activity.findViewById(R.id.iv_water_done));
        assertFalse(activity.findViewById(R.id.rl_water_panel).isShown());
        assertSame(waves, renderer.waterMask);
    }

    @Test
    public void photoWithoutWaterShowsNoWaterTip() throws Exception {
        EditActivity activity = openWater(true);
        VideoPreviewDrawer renderer = FilterPanelTest.renderer(activity);
        // row 1 is Ripple, shipped with the app
        StickerPanelTest.tapRow(activity, R.id.rv_water_effects, 1);
        String tip = activity.getString(R.string.no_water_tip);
        EditorFixture.waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(renderer.waterMask);
    }

    @Test
    public void proMaterialOpensProAndCancelTakesTheWaterAway() throws Exception {
        EditActivity activity = openWater(false);
        VideoPreviewDrawer renderer = FilterPanelTest.renderer(activity);
        StickerPanelTest.tapRow(activity, R.id.rv_water_effects, 1);
        EditorFixture.waitFor(() -> renderer.waterMask != null, 10000);

        // row 3 is Flow, pro
        StickerPanelTest.tapRow(activity, R.id.rv_water_effects, 3);
        Intent pro = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(8, pro.getIntExtra("from", 0));
        assertSame(material("ripple"), renderer.waterMask);

        Host.click(activity.findViewById(R.id.iv_water_cancel));
        assertFalse(activity.findViewById(R.id.rl_water_panel).isShown());
        assertNull(renderer.waterMask);
    }
}
