package com.prilaren.textedit.manager.bean;

import android.content.res.AssetManager;

import com.alibaba.fastjson.annotation.JSONField;
import com.prilaren.utils.AppContext;
import com.prilaren.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class HTPreset extends HTBaseItem implements Serializable {
    private static final String TAG = "HTPreset";
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "isNew")
    public int isNew;
    @JSONField(name = "pro")
    public int pro;
    @JSONField(name = "animId")
    public int animId;
    @JSONField(name = "presetVideo")
    public String presetVideo;
    @JSONField(name = "presetImage")
    public String presetImage;
    @JSONField(name = "projectFile")
    public String projectFile;
    @JSONField(name = "aspect")
    public int[] aspect;

    public int groupType;
    public boolean hasSendClickFirebase;
    public boolean hasSendShowFirebase;

    /**
     * Tests presence by opening the asset and closing it at once; AssetManager.open throws
     * IOException for a missing file, which is logged and turned into false. Example: presetImage
     * "a.png" probes "textedit/homeanim/pictureThumbSmall/a.png".
     */
    public boolean isPreviewSmallInAsset() {
        try {
            AssetManager assets = AppContext.context.getAssets();
            String dirPath = getPreviewSmallTypePath();
            String path = dirPath + "/" + presetImage;
            InputStream ims = assets.open(path);
            // The stream is only opened to test existence, so it is closed unread to release it.
            ims.close();
            return true;
        } catch (IOException e) {
            LogUtils.log(TAG, "isPreviewSmallInAsset: " + e);
            return false;
        }
    }

    public String getPreviewSmallAssetPath(boolean isAssetUrl) {
        // File.separator is "/" on Android, so this yields the same relative path that the probe
        // and the URL builder use.
        return (isAssetUrl ? "file:///android_asset/" : "") + getPreviewSmallTypePath() + File.separator + presetImage;
    }

    public String getPreviewSmallUrl() {
        return AppContext.getUrl(getPreviewSmallTypePath() + "/" + presetImage);
    }

    private String getPreviewSmallTypePath() {
        return "textedit/homeanim/" + "pictureThumbSmall";
    }

    public String getPreviewContextPath() {
        String dirPath = getPreviewTypePath();
        // getExternalFilesDir creates the folder if it is absent, but the video file itself is not
        // checked here.
        File previewDir = AppContext.context.getExternalFilesDir(dirPath);
        return previewDir + File.separator + presetVideo;
    }

    /**
     * Same open-and-close probe as the small image, run against the videoThumb folder with
     * presetVideo.
     */
    public boolean isPreviewInAsset() {
        try {
            AssetManager assets = AppContext.context.getAssets();
            String dirPath = getPreviewTypePath();
            String path = dirPath + "/" + presetVideo;
            InputStream ims = assets.open(path);
            ims.close();
            return true;
        } catch (IOException e) {
            LogUtils.log(TAG, "isPreviewInAsset: " + e);
            return false;
        }
    }

    public String getPreviewAssetPath(boolean isAssetUrl) {
        return (isAssetUrl ? "file:///android_asset/" : "") + getPreviewTypePath() + File.separator + presetVideo;
    }

    public String getPreviewUrl() {
        return AppContext.getUrl(getPreviewTypePath() + "/" + presetVideo);
    }

    private String getPreviewTypePath() {
        return "textedit/homeanim/" + "videoThumb";
    }

}
