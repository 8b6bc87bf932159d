/*
 * Checks the editor's music tool from both sides. Tapping the music entry must start MusicActivity
 * with mediaType VIDEO. The test then returns a device LibMusic as that screen would, and checks
 * the visible panel and the music the panel keeps. Deleting the music must clear it and leave the
 * bottom bar visible.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.media.MediaType2;
import com.ryzenrise.seffct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The music tool: pick a track in the music library, it is kept for export; remove it. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MusicPanelTest {

    @Test
    public void pickedTrackIsKeptAndCanBeRemoved() throws Exception {
        EditActivity activity = EditorFixture.open(EditorFixture.intent(EditorFixture.video()));
        // The play button turning selected is used as the sign that the editor is ready before the
        // music entry is tapped.
        EditorFixture.waitFor(() -> activity.findViewById(R.id.iv_play).isSelected(), 5000);

        Host.click(activity.findViewById(R.id.rl_nav_music));
        Intent request = Host.nextStarted();
        assertEquals(MusicActivity.class.getName(), request.getComponent().getClassName());
        // The media type travels as a Serializable extra, and the returned value is compared to
        // VIDEO by equals.
        assertEquals(MediaType2.VIDEO, request.getSerializableExtra("mediaType"));

        // what MusicActivity hands back for a device track
        LibMusic track = new LibMusic();
        track.filename = "content://media/external/audio/media/7";
        track.showName = "Song";
        track.showNameZh = "Song";
        track.fromPhone = true;
        track.free = true;
        track.duration = 12.5f;
        Intent result = new Intent();
        result.putExtra("music", track);
        // The intent captured from nextStarted is passed back, so the result is tied to the
        // request the editor made.
        Host.run(() -> shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_music_panel).getVisibility());
        assertEquals("Song", ((TextView) activity.findViewById(R.id.tv_music_name)).getText().toString());
        assertNotNull(activity.getMusicPanel().music);
        // The panel's music keeps the LibMusic filename, here a content URI, unchanged as its
        // path.
        assertEquals(track.filename, activity.getMusicPanel().music.path);

        Host.click(activity.findViewById(R.id.iv_music_delete));
        assertNull(activity.getMusicPanel().music);
        // After the music is removed, the panel gives way to the bottom bar again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scv_bottom_bar).getVisibility());
    }
}
