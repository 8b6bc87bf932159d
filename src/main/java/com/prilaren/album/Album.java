/*
 * Fluent builder for opening the photo picker. Each setter writes one option into an AlbumConfig
 * taken from AlbumConfig.getDefaultInstance() and returns this so calls can chain. open starts
 * PhotoListActivity, or a given subclass of it, with the config under the extra key "albumConfig".
 * The shorter open overloads delegate with null class and intent.
 */
package com.prilaren.album;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.prilaren.album.activity.PhotoListActivity;
import com.prilaren.album.bean.AlbumConfig;
import com.prilaren.album.bean.MediaType;

/**
 * 配置有关实体，包含媒体类型、图片选取数量、拍摄配置等
 */
public class Album {

    public static final String KEY_ALBUM_MEDIAS = "medias";

    private AlbumConfig albumConfig;

    private Album(Activity activity) {
        albumConfig = AlbumConfig.getDefaultInstance();
    }

    public static Album create(Activity activity) {
        return new Album(activity);
    }

    public Album mediaType(MediaType type) {
        albumConfig.mediaType = type;
        return this;
    }

    public Album single(boolean single) {
        albumConfig.singleSelect = single;
        return this;
    }

    /**
     * The value is stored as given, with no comparison against the minimum.
     */
    public Album maxPhoto(int maxPhotoNum) {

        albumConfig.maxSelectPhoto = maxPhotoNum;

        return this;
    }

    public Album minPhoto(int minPhotoNum) {
        albumConfig.minSelectPhoto = minPhotoNum;
        return this;
    }

    public Album useCamera(boolean use) {
        albumConfig.useCamera = use;
        return this;
    }

    public Album useAndroidQ(boolean use) {
        albumConfig.useAndroidQ = use;
        return this;
    }

    public Album forResult(boolean forResult) {
        albumConfig.forResult = forResult;
        return this;
    }

    public Album channelCN(boolean isCN) {
        albumConfig.channelCN = isCN;
        return this;
    }

    public void open(Activity activity) {
        open(activity, null);
    }

    public void open(Activity activity, @Nullable Class<? extends PhotoListActivity> clazz) {
        open(activity, clazz, null);
    }

    /**
     * A null activity returns without doing anything; a null class falls back to
     * PhotoListActivity.
     */
    public void open(Activity activity, @Nullable Class<? extends PhotoListActivity> clazz, @Nullable Intent intent) {
        if (activity == null) {
            return;
        }

        if (clazz == null) {
            clazz = PhotoListActivity.class;
        }

        if (intent == null) {
            intent = new Intent(activity, clazz);
        }

        // A caller-supplied intent keeps its extras, but its target is replaced by the chosen
        // class.
        intent.setClass(activity, clazz);
        // Whatever config already sits under "albumConfig" in a supplied intent is overwritten by
        // this builder's config.
        intent.putExtra("albumConfig", albumConfig);
        activity.startActivity(intent);
    }

}
