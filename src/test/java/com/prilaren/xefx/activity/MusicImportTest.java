/*
 * Walks a device track through the import path of MusicActivity. Tapping the import entry must
 * start LocalMusicActivity for result with request code 1. The test then hands back the uri, name
 * and duration that screen returns and types a new name into the dialog that appears. Finally it
 * checks the favourites list on screen and the favourites category loaded from storage. That
 * category is read only after finish and an explicit pause, so a save made on leaving is included.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.prilaren.xefx.Host;
import com.prilaren.xefx.TestServer;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.bean.LibMusicCategory;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.util.cache.LibMusicManager;
import com.ryzenrise.seffct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device track imported into the music library: LocalMusic's pick, a name, kept in favourites. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MusicImportTest {

    @Test
    public void deviceTrackIsImportedRenamedAndKeptInFavourites() throws Exception {
        // The test server is started before the activity opens, so anything the screen fetches at
        // start-up has somewhere to go.
        TestServer.start();
        Intent intent = new Intent(Host.app(), MusicActivity.class);
        intent.putExtra("mediaType", MediaType2.VIDEO);
        MusicActivity activity = Host.start(MusicActivity.class, intent);
        RecyclerView rv = activity.findViewById(R.id.rv_musics);

        Host.click(activity.findViewById(R.id.rl_import_music));
        // Robolectric records the for-result start; request.intent is kept so the reply can be
        // matched to this exact request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocalMusicActivity.class.getName(), request.intent.getComponent().getClassName());
        // Request code 1 is what receiveResult uses to route the reply to the activity's result
        // handler.
        assertEquals(1, request.requestCode);

        // what LocalMusicActivity hands back for the picked track
        Intent picked = new Intent();
        picked.putExtra("uri", "content://media/external/audio/media/1");
        picked.putExtra("name", "Rain");
        // The duration is in milliseconds here; the stored LibMusic is later checked at 61 seconds
        // (61000 / 1000 = 61).
        picked.putExtra("duration", 61000L);
        // receiveResult delivers the reply as if LocalMusicActivity had finished, and it goes
        // through Host.run like the other UI work.
        Host.run(() -> shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked));

        // The newest dialog is taken as the rename dialog that the import result opens; it has to
        // be showing before it can be filled in.
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename.isShowing());
        EditText name = rename.findViewById(R.id.et_name);
        // Text is set on the main thread, where the EditText's listeners run.
        Host.run(() -> name.setText("Rainy day"));
        Host.click(rename.findViewById(R.id.tv_done));

        // the favourites list shows it; leaving keeps it in favorites_musics.json
        EditorFixture.waitFor(() -> rv.getChildCount() == 1
                && "Rainy day".equals(((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString()), 5000);
        Host.click(activity.findViewById(R.id.iv_back));
        assertTrue(activity.isFinishing());
        // the system then pauses the finishing screen
        Host.run(() -> InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity));
        // The category is loaded from storage, not read from the screen, so this checks what was
        // persisted.
        LibMusicCategory favourites = LibMusicManager.loadFavoriteCategory();
        assertEquals(1, favourites.musics.size());
        LibMusic kept = favourites.musics.get(0);
        assertEquals("Rainy day", kept.showName);
        // The content URI is kept as the filename, and fromPhone marks the track as a device
        // track.
        assertEquals("content://media/external/audio/media/1", kept.filename);
        assertEquals(61f, kept.duration, 0.01f);
        assertTrue(kept.fromPhone);
    }
}
