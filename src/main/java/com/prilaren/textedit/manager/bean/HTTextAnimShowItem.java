/*
 * Holds display data for one animation, read from JSON with short keys such as "n" for isNew. Two
 * preview media, a thumbnail and a webp, share the relative folder ANIM_THUMB_DIR, which is used
 * for bundled assets, for the app's external files directory and for remote URLs through
 * AppContext.getUrl. It also keeps a ranking score: updateScore adds a random base to extraScore,
 * the pro score and the favorite score, and HTTextAnimGroup sorts on the result.
 */
package com.prilaren.textedit.manager.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.prilaren.utils.AppContext;
import com.prilaren.texteditassist.bitmap.AssetChecker;
import com.prilaren.texteditassist.bitmap.FileUtils;
import com.prilaren.texteditassist.bitmap.RandomUtils;

import java.io.File;
import java.io.Serializable;

public class HTTextAnimShowItem implements Serializable {
    private static final String TAG = "HTTextAnimShowItem";

    @JSONField(name = "id")
    public int id;
    @JSONField(name = "n")
    public int isNew;
    @JSONField(name = "pro")
    public int pro;
    @JSONField(name = "preset")
    public HTTextAnimShowPresetItem colorPreset;
    @JSONField(name = "extraScore")
    public int extraScore = 0;
    @JSONField(name = "previewThumbnail")
    public String previewThumbnail;
    @JSONField(name = "previewWebp")
    public String previewWebp;

    /**
     * Both stay 0 until updateScore runs and are left out of JSON output.
     */
    @JSONField(serialize = false)
    private int baseScore = 0;
    @JSONField(serialize = false)
    private int totalScore = 0;
    @JSONField(serialize = false)
    public boolean isFavorite = false;
    public boolean notCompleted;


    /**
     * fullFlag does not change the result; the full copy is always made.
     */
    public HTTextAnimShowItem makeAnotherEntity(boolean fullFlag) {
        HTTextAnimShowItem entity = new HTTextAnimShowItem();
        entity.copyFullValueFromEntity(this);
        return entity;
    }

    /**
     * Only id, pro and colorPreset are copied, colorPreset by reference; isNew, extraScore,
     * preview names and favorite keep their defaults on the copy.
     */
    public void copyFullValueFromEntity(HTTextAnimShowItem entity) {
        this.id = entity.id;
        this.pro = entity.pro;
        this.colorPreset = entity.colorPreset;
    }

    public String packJSONString() {
        return JSON.toJSONString(this);
    }

    /**
     * TextUtils.isEmpty is true for both null and "".
     */
    public boolean hasThumbnail() {
        return !TextUtils.isEmpty(previewThumbnail);
    }

    public boolean hasWebp() {
        return !TextUtils.isEmpty(previewWebp);
    }


    /**
     * Resolving the local path may create the external folder as a side effect.
     */
    public boolean isThumbnailInLocal() {
        return FileUtils.exists(getPreviewThumbnailLocalPath());
    }

    public boolean isWebpInLocal() {
        return FileUtils.exists(getPreviewWebpLocalPath());
    }

    /**
     * Asset probes pass the plain relative path, without the URL prefix.
     */
    public boolean isThumbnailInAsset() {
        return AssetChecker.instance.exists(getPreviewThumbnailAssetPath(false));
    }

    public boolean isWebpInAsset() {
        return AssetChecker.instance.exists(getPreviewWebpAssetPath(false));
    }

    public String getPreviewWebpAssetPath(boolean isAssetUrl) {
        return (isAssetUrl ? "file:///android_asset/" : "")
                + ANIM_THUMB_DIR
                + "/" + previewWebp;
    }

    public String getPreviewThumbnailAssetPath(boolean isAssetUrl) {
        return (isAssetUrl ? "file:///android_asset/" : "")
                + ANIM_THUMB_DIR
                + "/" + previewThumbnail;
    }

    private static final String ANIM_THUMB_DIR = "textedit/homeanim/animThumb";

    private String animThumbLocalDirPath;

    /**
     * Worked out lazily once per instance; mkdirs runs only when the folder is missing.
     */
    private String getAnimThumbLocalDir() {
        if (TextUtils.isEmpty(animThumbLocalDirPath)) {
            File dir = AppContext.context.getExternalFilesDir(ANIM_THUMB_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            animThumbLocalDirPath = dir.getPath();
        }
        return animThumbLocalDirPath;
    }

    public String getPreviewThumbnailLocalPath() {
        return getAnimThumbLocalDir() + "/" + previewThumbnail;
    }

    public String getPreviewWebpLocalPath() {
        return getAnimThumbLocalDir() + "/" + previewWebp;
    }

    public String getPreviewWebpUrl() {
        return AppContext.getUrl(ANIM_THUMB_DIR + "/" + previewWebp);
    }

    public String getPreviewThumbnailUrl() {
        return AppContext.getUrl(ANIM_THUMB_DIR + "/" + previewThumbnail);
    }


    /**
     * Example: a base of 3 with extraScore 2 on a favorite gives 3 + 2 + 0 + 1 = 6; a second call
     * can give a different total.
     */
    public int updateScore() {
        this.baseScore = RandomUtils.nextInt(0, 6);
        this.totalScore = baseScore + extraScore + getProScore() + getFavoriteScore();
        return getTotalScore();
    }

    public int getBaseScore() {
        return baseScore;
    }

    public int getExtraScore() {
        return extraScore;
    }

    /**
     * Always 0, so pro status never changes the ranking.
     */
    public int getProScore() {
        return 0;
    }

    public int getFavoriteScore() {
        return isFavorite ? 1 : 0;
    }

    /**
     * Stays stale until updateScore is called again.
     */
    public int getTotalScore() {
        return totalScore;
    }
}
