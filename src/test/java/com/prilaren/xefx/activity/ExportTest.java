package com.prilaren.xefx.activity;

import android.content.Intent;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.bean.SavedMedia;
import com.ryzenrise.seffct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Done in the editor writes the video and opens the save screen with it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ExportTest {

    @Test
    public void doneWritesTheVideoAndOpensSave() throws Exception {
        EditActivity activity = EditorFixture.open(EditorFixture.intent(EditorFixture.video()));
        EditorFixture.waitFor(() -> activity.findViewById(R.id.iv_play).isSelected(), 5000);

        Host.click(activity.findViewById(R.id.iv_done));
        Intent[] next = new Intent[1];
        EditorFixture.waitFor(() -> (next[0] = shadowOf(Host.app()).getNextStartedActivity()) != null, 10000);

        assertEquals(SaveActivity.class.getName(), next[0].getComponent().getClassName());
        SavedMedia saved = next[0].getParcelableExtra("savedMedia");
        File out = new File(saved.hasWatermarkMedia);
        assertArrayEquals(EditorFixture.VIDEO_BYTES, Files.readAllBytes(out.toPath()));
        assertEquals(320, saved.width);
        assertEquals(240, saved.height);
    }
}
