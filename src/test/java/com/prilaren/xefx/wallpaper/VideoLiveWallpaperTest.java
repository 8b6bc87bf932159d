/*
 * Robolectric test that starts VideoLiveWallpaper's service and engine, sends the engine a saved
 * video's path the way the save screen does, and then inspects the MediaPlayer the engine built.
 * The shadow player must know about the path's media before the engine sets it as a data source.
 * The create listener captures the player, because the engine makes it internally.
 */
package com.prilaren.xefx.wallpaper;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

import com.prilaren.xefx.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.prilaren.xefx.AppTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper service's engine plays, muted and looping, the video the save screen sends it. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class VideoLiveWallpaperTest {

    @Test
    public void engineReceivesThePathAndPlaysIt() {
        String path = new File(Host.app().getFilesDir(), "saved.mp4").getPath();
        // MediaInfo(2000, 0) gives the source a 2000 ms duration and no preparation delay; without
        // registered info, the shadow rejects the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        // The one-element array is a holder that the lambda can write through, since a captured
        // local must be effectively final.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

        // the system binds the service and creates an engine for the wallpaper's surface
        Host.run(() -> {
            VideoLiveWallpaper service = Robolectric.buildService(VideoLiveWallpaper.class).create().get();
            WallpaperService.Engine engine = service.onCreateEngine();
            // The engine receives its own surface holder, as the system would pass it.
            engine.onCreate(engine.getSurfaceHolder());
        });

        // as SaveActivity's "set as wallpaper" sends it
        Host.run(() -> VideoLiveWallpaper.sendPath(Host.app(), path));
        Host.later(100);

        // If the engine never created a player, this stays null and the assertions below fail.
        MediaPlayer player = created[0];
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // The tolerance of 0 demands an exact zero left volume, that is, muted.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(path, VideoLiveWallpaper.getCurrentPath());
    }
}
