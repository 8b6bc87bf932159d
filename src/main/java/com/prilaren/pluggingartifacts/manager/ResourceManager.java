/*
 * Maps music, template-detail and video resource names to a local cache under the app's private
 * files directory and to remote URLs under the intromaker project's pulsely path, then reports on
 * or starts downloads for them. Each kind follows the same pattern. A file getter creates its
 * subfolder and returns the cache path. A URL getter builds the remote address. A prepare check
 * answers SUCCESS when the cached file exists and otherwise asks the shared DownloadManager for
 * the state of that URL. A download method queues a DownloadTask that writes the URL's content to
 * the cache path.
 */
package com.prilaren.pluggingartifacts.manager;

import com.prilaren.pluggingartifacts.bean.MusicConfig;
import com.prilaren.pluggingartifacts.bean.Template;
import com.prilaren.pluggingartifacts.bean.VideoConfig;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.pluggingartifacts.download.DownloadTask;
import com.prilaren.pluggingartifacts.util.FileUtils;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.AppContext;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceManager {
    private static ResourceManager instance = new ResourceManager();
    private static ExecutorService executor = Executors.newFixedThreadPool(10);

    public File root;
    private DownloadManager downloader;

    public static ResourceManager getInstance() {
        return instance;
    }

    private ResourceManager() {
        downloader = DownloadManager.getInstance();
        // All three caches live under this root, in the subfolders music/, detail/ and video/.
        root = new File(AppContext.context.getFilesDir(), "pulsely/");
        if (!root.exists()) {
            root.mkdirs();
        }
    }

    /**
     * Creates the subfolder before returning the path, so callers can write straight to it. The
     * name is used as given, so "a/b.mp3" resolves to music/a/b.mp3.
     */
    public File getMusicFile(String music) {
        FileUtils.ensureDirectory(root + "/music");
        return new File(root, "music/" + music);
    }

    public File getDetailFile(String detail) {
        FileUtils.ensureDirectory(root + "/detail");
        return new File(root, "detail/" + detail);
    }

    public File getVideoFile(String video) {
        FileUtils.ensureDirectory(root + "/video");
        return new File(root, "video/" + video);
    }

    public String getMusicUrl(String music) {
        return ResourceUrlBuilder.getInstance().getProjectResUrl("intromaker", "pulsely/music/" + music);
    }

    /**
     * Remote detail files sit under tep_detail while the local copy goes in detail, so the two
     * paths differ for the same name.
     */
    public String getDetailUrl(String detail) {
        return ResourceUrlBuilder.getInstance().getProjectResUrl("intromaker", "pulsely/tep_detail/" + detail);
    }

    public String getVideoUrl(String video) {
        return ResourceUrlBuilder.getInstance().getProjectResUrl("intromaker", "pulsely/video/" + video);
    }

    /**
     * The only check is whether the file exists, not its size or contents. Otherwise the state
     * comes from the downloader keyed by URL, so a download already queued or running for the same
     * name is reported rather than restarted.
     */
    public DownloadState prepareMusic(String fileName) {
        File file = getMusicFile(fileName);
        if (file.exists()) {
            return DownloadState.SUCCESS;
        }

        String url = getMusicUrl(fileName);
        return downloader.getState(url);
    }

    public DownloadState prepareDetail(String fileName) {
        File file = getDetailFile(fileName);
        if (file.exists()) {
            return DownloadState.SUCCESS;
        }

        String url = getDetailUrl(fileName);
        return downloader.getState(url);
    }

    public DownloadState prepareVideo(String fileName) {
        File file = getVideoFile(fileName);
        if (file.exists()) {
            return DownloadState.SUCCESS;
        }

        String url = getVideoUrl(fileName);
        return downloader.getState(url);
    }

    public void downloadDetail(String fileName) {
        String url = getDetailUrl(fileName);
        File file = getDetailFile(fileName);
        // Detail downloads carry a null third argument, while the other download methods pass
        // their template or config to the task.
        DownloadTask downloadTask = new DownloadTask(url, file, null);
        downloader.download(downloadTask);
    }

    public void downloadTemplateMusic(Template template) {
        String url = getMusicUrl(template.music);
        File file = getMusicFile(template.music);
        // Both the URL and the cache file come from template.music. The template itself goes to
        // the task as its third argument, as the configs do in downloadVideo and downloadMusic.
        DownloadTask downloadTask = new DownloadTask(url, file, template);
        downloader.download(downloadTask);
    }

    public void downloadVideo(VideoConfig config) {
        String url = getVideoUrl(config.fileName);
        File file = getVideoFile(config.fileName);
        DownloadTask downloadTask = new DownloadTask(url, file, config);
        downloader.download(downloadTask);
    }

    public void downloadMusic(MusicConfig config) {
        String url = getMusicUrl(config.music);
        File file = getMusicFile(config.music);
        DownloadTask downloadTask = new DownloadTask(url, file, config);
        downloader.download(downloadTask);
    }
}
