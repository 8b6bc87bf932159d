/*
 * Keeps the CPU level config current. updateCpuConfig downloads a newer file when the remote
 * version config reports a higher CPU config version than the one stored in preferences.
 * getCpuConfig parses the config fresh on every call and prefers the downloaded file over the
 * bundled asset. Updating depends on ConfigManager having parsed the remote version config, and
 * applyRemoteConfigs calls updateCpuConfig only after that is done.
 */
package com.prilaren.xefx.util.cache;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.bean.CPUConfig;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;

import java.io.File;

public class CpuLevelManager {
    public static File cpuLevelFile = new File(ConfigManager.configDir, "cpu_level.json");

    // no local setup needed
    public static void init() {
    }

    public static void updateCpuConfig() {
        VersionConfig remoteVersionConfig = ConfigManager.getRemoteVersionConfig();
        int localVersion = ConfigManager.getIntPref("cpuConfigVersion", 0);
        // A missing pref counts as 0. For example, stored 2 and remote 3 downloads, while remote 2
        // or a null remote config returns.
        if (remoteVersionConfig == null || remoteVersionConfig.cpuConfigVersion <= localVersion) {
            return;
        }
        // Captured so the callback records the version that was compared, not a later one.
        int version = remoteVersionConfig.cpuConfigVersion;
        String url = ResourceUrlBuilder.getInstance().buildUrl(true, "config_cn_220/cpu_level.json");
        DownloadManager.getInstance().download(url, url, cpuLevelFile,
                (targetUrl, progress, total, state) -> saveCpuVersionOnSuccess(version, targetUrl, progress, total, state));
    }

    private static void saveCpuVersionOnSuccess(int version, String targetUrl, long progress, long total, DownloadState state) {
        // Recording only on success means a failed download is retried on a later refresh.
        if (state == DownloadState.SUCCESS) {
            ConfigManager.putIntPref("cpuConfigVersion", version);
        }
    }

    private static CPUConfig loadCpuConfig() {
        String content = null;
        try {
            if (cpuLevelFile.exists()) {
                content = FileUtils.readFile(cpuLevelFile.getPath());
            }
            // Nothing is cached, so every call re-reads and re-parses; any exception yields a
            // default CPUConfig rather than null.
            return JsonUtils.fromJson(TextUtils.isEmpty(content) ? AppConfigUtil.readAssetText("config/cpu_level.json") : content,
                    new TypeReference<CPUConfig>() {});
        } catch (Exception e) {
            e.printStackTrace();
            return new CPUConfig();
        }
    }

    public static CPUConfig getCpuConfig() {
        return loadCpuConfig();
    }
}
