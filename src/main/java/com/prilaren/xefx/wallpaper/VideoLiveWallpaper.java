/*
 * Plays a video, muted and looping, as the live wallpaper. sendPath broadcasts a path with a what
 * value of 100 to the app's own package. Each LiveEngine registers a receiver in onCreate that
 * hands the path to playPath, which prepares a MediaPlayer on the wallpaper surface and starts it
 * once prepared. The last path is kept in a static field shared by all engines, so a new engine
 * that becomes visible before any broadcast still plays it. Playback starts or resumes when the
 * engine is shown and pauses when hidden.
 */
package com.prilaren.xefx.wallpaper;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.prilaren.xefx.App;
import com.prilaren.xefx.media.util.MediaPathHelper;

public class VideoLiveWallpaper extends WallpaperService {

    /**
     * Set by playPath once preparation is requested; read when a visible engine has no player yet.
     */
    private static String currentPath;

    static String getCurrentPath() {
        return currentPath;
    }

    /**
     * Evaluated when the class loads, so App.appContext must already be set; the action string is
     * the package name.
     */
    public static final String broadcastAction = App.appContext.getPackageName();

    @Override
    public Engine onCreateEngine() {
        return new LiveEngine();
    }

    public static void sendPath(Context context, String path) {
        // setPackage restricts delivery to this app, and the receiver acts only when what is 100.
        Intent intent = new Intent(broadcastAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra("what", 100);
        intent.putExtra("path", path);
        context.sendBroadcast(intent);
    }

    public static void openLiveWallpaperPicker(Context context) {
        // Opens the system live wallpaper preview with this service preselected. Any failure, such
        // as no activity handling the intent, is only printed.
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(context, VideoLiveWallpaper.class));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    class LiveEngine extends WallpaperService.Engine {

        private MediaPlayer player;

        public LiveEngine() {
            super();
        }

        private void playPath(String path) {
            if (path == null) {
                return;
            }

            // A restart is skipped only when the same path is already playing; a paused or
            // still-preparing player is reset and prepared again.
            if (isPlaying()) {
                if (path.equals(getCurrentPath())) {
                    return;
                }
            }

            try {
                // The first call creates the player; later calls reset it so it accepts a new data
                // source.
                if (player == null) {
                    player = new MediaPlayer();
                } else {
                    player.reset();
                }
                player.setLooping(true);
                player.setScreenOnWhilePlaying(false);
                player.setSurface(getSurfaceHolder().getSurface());
                player.setVolume(0, 0);

                // Content URIs are opened through a Context; plain file paths are passed directly.
                if (MediaPathHelper.isUri(path)) {
                    player.setDataSource(VideoLiveWallpaper.this.getApplicationContext(), Uri.parse(path));
                } else {
                    player.setDataSource(path);
                }

                // Scaling-mode failures are caught on their own so they don't stop playback setup.
                try {
                    player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Preparation runs asynchronously, and playback starts in the prepared callback.
                player.setOnPreparedListener(mediaPlayer -> startPlayer(mediaPlayer));
                player.prepareAsync();

                currentPath = path;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void startPlayer(MediaPlayer player) {
            try {
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        /**
         * The flag is the engine's visibility. When shown with no player, the saved path is
         * played, which does nothing if none was ever received, and an existing player is resumed.
         * When hidden, an existing player is paused.
         */
        private void updatePlayback(boolean preview) {
            try {
                if (preview) {
                    if (player == null) {
                        playPath(getCurrentPath());
                        return;
                    }
                    if (!player.isPlaying()) {
                        player.start();
                    }
                } else if (player != null) {
                    player.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private final BroadcastReceiver pathReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without the what extra reads as -1 and is ignored.
                int what = intent.getIntExtra("what", -1);
                if (what == 100) {
                    String path = intent.getStringExtra("path");
                    playPath(path);
                }
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(broadcastAction);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(pathReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Only senders holding the app's own signature permission reach the receiver.
                registerReceiver(pathReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases the receiver registered in onCreate, and the player.
            unregisterReceiver(pathReceiver);
            if (player != null) {
                player.release();
                player = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            updatePlayback(visible);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

    }

}
