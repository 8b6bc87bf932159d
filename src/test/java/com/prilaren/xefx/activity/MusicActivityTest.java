/*
 * Drives MusicActivity against a local static file server started once for the class, whose base
 * URL is placed in the "resource.base.url" system property before any test opens the screen. Each
 * test opens the screen through open(), waits until the music list holds two rows, and then finds
 * a row by its shown name with row(). The free-track test registers the track's local path with
 * ShadowMediaPlayer before opening. It then downloads, favourites and selects the track, and reads
 * back the activity's result. The pro-track test taps a pro row and checks only the intent that
 * gets started.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.stub.server.StaticFileServer;
import com.prilaren.xefx.Host;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.util.cache.LibMusicManager;
import com.ryzenrise.seffct.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music library as the music panel opens it (mediaType): a free track is downloaded from the
 * resource server and used; a pro track opens Pro for a user without pro; favourites are kept.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MusicActivityTest {
    /**
     * Shared by both tests and stopped once after them; port 0 leaves the choice of a free port to
     * the server, and the URL is read back with getBaseUrl.
     */
    private static StaticFileServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StaticFileServer(new File("stubs/cdn"), 0);
        server.start();
        // Set in the class setup, so the property is already in place when each test's activity
        // starts.
        System.setProperty("resource.base.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Passes MediaType2.VIDEO under "mediaType", as the music panel does, so both tests see the
     * library in the same mode.
     */
    private static MusicActivity open() {
        Intent intent = new Intent(Host.app(), MusicActivity.class);
        intent.putExtra("mediaType", MediaType2.VIDEO);
        return Host.start(MusicActivity.class, intent);
    }

    /**
     * Scans only the rows currently attached to the RecyclerView, not adapter positions, so a row
     * that is not bound is reported as missing; the AssertionError names the row so the failure
     * reads as a test failure.
     */
    private static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void freeTrackDownloadsAndIsReturned() throws Exception {
        LibMusic morning = new LibMusic();
        morning.filename = "calm_morning";
        // getMusicFile gives the path the download is checked at, and it is computed before the
        // screen opens so the player can be told about that file first.
        File local = LibMusicManager.getMusicFile(morning);
        // ShadowMediaPlayer needs media info for a data source before it can prepare it;
        // MediaInfo(100, 0) declares a 100 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(100, 0));

        MusicActivity activity = open();
        RecyclerView rv = activity.findViewById(R.id.rv_musics);
        // The rows are polled for instead of read at once, and every later lookup depends on both
        // being bound.
        EditorFixture.waitFor(() -> rv.getChildCount() == 2, 5000);

        Host.click(row(rv, "Morning").findViewById(R.id.iv_download));
        // The select button turning visible is the sign that the download finished; the row is
        // looked up again on each poll because the adapter may rebind its views.
        EditorFixture.waitFor(() -> row(rv, "Morning").findViewById(R.id.iv_select).getVisibility() == View.VISIBLE, 10000);
        // Checks that the file at the path from getMusicFile has exactly the expected byte count.
        assertEquals(844, Files.size(local.toPath()));

        // favourite it: the favourites category then lists it; use it from there
        Host.click(row(rv, "Morning").findViewById(R.id.iv_favorites));
        RecyclerView categories = activity.findViewById(R.id.rv_categories);
        Host.click(categories.getChildAt(0));
        // Once the favourites category is shown, only the one favourited track is left in the
        // list.
        EditorFixture.waitFor(() -> rv.getChildCount() == 1, 5000);
        Host.click(row(rv, "Morning").findViewById(R.id.iv_select));

        // Selecting a track finishes the screen with RESULT_OK and a Parcelable "music" extra that
        // carries the track's filename.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LibMusic picked = shadowOf(activity).getResultIntent().getParcelableExtra("music");
        assertEquals("calm_morning", picked.filename);
    }

    @Test
    public void proTrackOpensProForUserWithoutPro() {
        // No media info is registered here, because this test never gets as far as a download or
        // playback.
        MusicActivity activity = open();
        RecyclerView rv = activity.findViewById(R.id.rv_musics);
        EditorFixture.waitFor(() -> rv.getChildCount() == 2, 5000);

        // The whole row is clicked, not a button inside it; for a pro track that tap alone is
        // enough to start Pro.
        Host.click(row(rv, "Night"));
        Intent next = Host.nextStarted();
        assertEquals(ProActivity.class.getName(), next.getComponent().getClassName());
        // The "from" extra must be 6; the default 0 makes a missing extra fail the assertion.
        assertEquals(6, next.getIntExtra("from", 0));
    }
}
