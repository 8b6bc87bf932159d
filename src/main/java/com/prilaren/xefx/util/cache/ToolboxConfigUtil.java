/*
 * Registers a shared video folder as the toolbox path in app config, then on a background thread
 * reads the bundled toolbox config and starts a download for each listed video that is not yet on
 * disk. The same config is parsed again, separately, for callers of getToolboxes, which keep the
 * first parsed list for the rest of the process.
 */
package com.prilaren.xefx.util.cache;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.bean.ToolboxBean;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToolboxConfigUtil {
    /**
     * This is the same File object as TemplateManager.videoDir, so toolbox videos share one folder
     * with whatever TemplateManager stores there; getVideoFile also builds its paths from that
     * folder.
     */
    public static final File toolboxDir = TemplateManager.videoDir;

    private static List<ToolboxBean> toolboxCache;

    public static void init() {
        syncToolboxAssets();
        downloadVideosAsync();
    }

    private static void syncToolboxAssets() {
        AppConfigUtil.putPath("toolbox", toolboxDir.getPath());
    }

    private static void downloadVideosAsync() {
        ThreadUtil.execute(() -> downloadMissingVideos());
    }

    // 只下载本地没有的video文件
    private static void downloadMissingVideos() {
        // Reads the asset again instead of using toolboxCache, so this does not depend on
        // getToolboxes having run. For example, a key "a.mp4" with no local file starts a download
        // from the url built for "toolbox/a.mp4", using the key as the download id.
        for (ToolboxBean toolboxBean : loadToolboxConfig()) {
            if (toolboxBean.video == null) continue;

            File videoFile = getVideoFile(toolboxBean.video);
            if (videoFile.exists()) continue;

            String url = getVideoUrl(toolboxBean.video);
            DownloadManager.getInstance().download(toolboxBean.video, url, videoFile,
                    (id, cur, total, state) -> onVideoDownloaded(url, id, cur, total, state));
        }
    }

    private static void onVideoDownloaded(String url, String id, long cur, long total, DownloadState state) {
        // Progress and success callbacks are ignored; only a failure is recorded, in the log.
        if (state == DownloadState.FAIL) {
            Log.e("ToolboxConfigUtil", "Load video failed, url="+url);
        }
    }

    public static File getVideoFile(String key) {
        return new File(TemplateManager.videoDir, key);
    }

    public static String getVideoUrl(String key) {
        String assetPath = "toolbox/" + key;
        return ResourceUrlBuilder.getInstance().buildUrl(false, assetPath);
    }

    public static List<ToolboxBean> getToolboxes() {
        if (toolboxCache != null) {
            return toolboxCache;
        }
        // An empty list from a failed parse is non-null, so it is cached and the asset is not read
        // again.
        toolboxCache = loadToolboxConfig();
        return toolboxCache;
    }

//  ================================== config ================================================
    private static List<ToolboxBean> loadToolboxConfig() {
        try {
            return JsonUtils.fromJson(AppConfigUtil.readAsset("config/toolbox_config.json"),
                    new TypeReference<List<ToolboxBean>>() {});
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

}
