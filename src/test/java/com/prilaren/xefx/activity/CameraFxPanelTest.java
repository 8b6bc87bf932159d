/*
 * Drives the camera fx panel of an editor prepared by StickerPanelTest and reads the shader fields
 * of the preview renderer after each tap. A free row sets the video shader, a pro row starts
 * ProActivity and leaves the renderer as it was, and done closes the panel with the shader kept.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.media.preview.VideoPreviewDrawer;
import com.ryzenrise.seffct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The camera fx tool: choosing an effect sets its shader on the preview's renderer, a pro effect
 * opens Pro and leaves the chosen one, done keeps it.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class CameraFxPanelTest {

    @Before
    public void configs() throws Exception {
        // Reuses StickerPanelTest's config setup through a fresh instance, because this test opens
        // the editor through that class's helpers.
        new StickerPanelTest().configs();
    }

    @Test
    public void cameraFxSetsShaderAndProFxOpensPro() throws Exception {
        EditActivity activity = StickerPanelTest.openReady();
        VideoPreviewDrawer renderer = FilterPanelTest.renderer(activity);
        Host.click(activity.findViewById(R.id.rl_nav_camera_fx));
        FilterPanelTest.waitForRows(activity, R.id.rv_camera_fx_effects);

        // row 1 is Glow, a video shader
        StickerPanelTest.tapRow(activity, R.id.rv_camera_fx_effects, 1);
        assertEquals("glow", renderer.videoShader);
        assertNull(renderer.imageShader);
        // A video shader sets only videoShader; imageShader stays null and the activity reports
        // camera fx as present.
        assertTrue(activity.hasCameraFx());

        // row 3 is Neon, pro
        StickerPanelTest.tapRow(activity, R.id.rv_camera_fx_effects, 3);
        // The pro row starts ProActivity with the from extra at 5, and the earlier glow shader
        // stays set on the renderer.
        Intent pro = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(5, pro.getIntExtra("from", 0));
        assertEquals("glow", renderer.videoShader);

        Host.click(activity.findViewById(R.id.iv_camera_fx_done));
        assertEquals("glow", renderer.videoShader);
        assertFalse(activity.findViewById(R.id.rl_camera_fx_panel).isShown());
    }
}
