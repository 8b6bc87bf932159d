package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.xefx.Host;
import com.ryzenrise.seffct.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's music, as MusicActivity opens it: sorted list, search, empty panel, pick. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class LocalMusicActivityTest {

    /** The host's media library holding three tracks. */
    public static class MediaLibrary extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{1L, "Rain", "Rain.mp3", "A", 61000L, "audio/mpeg", 10L, "/music/Rain.mp3"});
            c.addRow(new Object[]{2L, "Beat", "Beat.wav", "A", 5000L, "audio/wav", 10L, "/music/Beat.wav"});
            c.addRow(new Object[]{3L, "Note", "Note.mid", "A", 3000L, "audio/midi", 10L, "/music/Note.mid"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void fillMediaLibrary() {
        Robolectric.buildContentProvider(MediaLibrary.class).create(MediaStore.AUTHORITY);
    }

    private static String title(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listsSearchesAndPicks() {
        LocalMusicActivity activity = Host.start(LocalMusicActivity.class, new Intent(Host.app(), LocalMusicActivity.class));
        RecyclerView rv = activity.findViewById(R.id.rv_musics);
        EditorFixture.waitFor(() -> rv.getChildCount() == 3, 5000);
        assertEquals("Beat", title(rv, 0));
        assertEquals("Note", title(rv, 1));

        EditText search = activity.findViewById(R.id.et_search);
        Host.run(() -> search.setText("zzz"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_empty_panel).getVisibility());
        Host.click(activity.findViewById(R.id.iv_search_clear));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_empty_panel).getVisibility());

        // a format the editor cannot mix is refused and the screen stays
        Host.run(() -> search.setText("No"));
        EditorFixture.waitFor(() -> rv.getChildCount() == 1, 5000);
        Host.click(rv.getChildAt(0));
        assertEquals(activity.getString(R.string.format_not_support), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Host.run(() -> search.setText("Ra"));
        EditorFixture.waitFor(() -> rv.getChildCount() == 1, 5000);
        Host.click(rv.getChildAt(0));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Rain", result.getStringExtra("name"));
        assertEquals(61000L, result.getLongExtra("duration", 0));
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1").toString(),
                result.getStringExtra("uri"));
    }
}
