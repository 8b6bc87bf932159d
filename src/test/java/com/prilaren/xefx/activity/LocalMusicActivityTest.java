/*
 * Checks the local music screen against media-library content written by the test. Setup registers
 * MediaStoreProvider under the MediaStore authority and adds three small files with durations. The
 * test reads list rows by title, searches to empty and back, expects a toast refusal for the MIDI
 * track, and then picks Rain and checks the result intent.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.stub.media.MediaStoreProvider;
import com.prilaren.xefx.Host;
import com.ryzenrise.seffct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's music, as MusicActivity opens it: sorted list, search, empty panel, pick. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class LocalMusicActivityTest {

    private Uri rain;

    /** The device's music: three tracks in the media library (the project's stand-in). */
    @Before
    public void fillMediaLibrary() throws Exception {
        // Registering under MediaStore.AUTHORITY sends the activity's media queries to this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Rain's URI is kept for the final assertion on the returned URI.
        rain = track("Rain.wav", "audio/wav", 61000);
        track("Beat.wav", "audio/wav", 5000);
        track("Note.mid", "audio/midi", 3000);
    }

    /**
     * Writes 64 bytes under Music/ in external storage, creating the folder if needed, and
     * registers the file with the given MIME type and duration in ms.
     */
    private static Uri track(String name, String mimeType, long durationMs) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return MediaStoreProvider.add(Host.app(), file, mimeType, 0, 0, durationMs);
    }

    private static String title(RecyclerView rv, int i) {
        // Reads the title of the i-th child view, so it depends on the laid-out children following
        // list order.
        return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listsSearchesAndPicks() {
        LocalMusicActivity activity = Host.start(LocalMusicActivity.class, new Intent(Host.app(), LocalMusicActivity.class));
        RecyclerView rv = activity.findViewById(R.id.rv_musics);
        // Waits up to 5 s for all three tracks to be laid out.
        EditorFixture.waitFor(() -> rv.getChildCount() == 3, 5000);
        // Titles come without their file extensions.
        assertEquals("Beat", title(rv, 0));
        assertEquals("Note", title(rv, 1));

        EditText search = activity.findViewById(R.id.et_search);
        // "zzz" matches no track, so the empty panel shows; the clear button hides it again.
        Host.run(() -> search.setText("zzz"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_empty_panel).getVisibility());
        Host.click(activity.findViewById(R.id.iv_search_clear));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_empty_panel).getVisibility());

        // a format the editor cannot mix is refused and the screen stays
        Host.run(() -> search.setText("No"));
        // "No" leaves only the Note track.
        EditorFixture.waitFor(() -> rv.getChildCount() == 1, 5000);
        Host.click(rv.getChildAt(0));
        assertEquals(activity.getString(R.string.format_not_support), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Host.run(() -> search.setText("Ra"));
        // "Ra" leaves only Rain.
        EditorFixture.waitFor(() -> rv.getChildCount() == 1, 5000);
        Host.click(rv.getChildAt(0));

        assertTrue(activity.isFinishing());
        // The pick returns RESULT_OK with the title without its extension and the duration in ms.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Rain", result.getStringExtra("name"));
        assertEquals(61000L, result.getLongExtra("duration", 0));
        // The expected URI is rebuilt from the audio content URI and the id the provider gave
        // Rain, so the test holds for whatever id was assigned.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(rain)).toString(),
                result.getStringExtra("uri"));
    }
}
