/*
 * Describes a sequence-frame element (element type 2) identified by name and works out where its
 * frames live: in the app assets, in the external textedit files directory, or not present yet.
 * The path and URL getters build locations from name, and isDownloaded caches its lookup result in
 * fileState.
 */
package com.prilaren.textedit.text.data;

import android.text.TextUtils;

import com.prilaren.utils.AppContext;

import java.io.File;

public class HTSeqFrameItem extends HTBaseElementItem {
    private static final String TAG = "HTSeqFrameItem";
    public String name;
    /**
     * -1 means not yet checked; any other value is the cached result of isDownloaded.
     */
    public int fileState = -1;


    public HTSeqFrameItem makeAnotherEntity() {
        HTSeqFrameItem htItem = new HTSeqFrameItem();
        htItem.copyValueFromEntity(this);
        return htItem;
    }

    /**
     * fileState is not copied, so a copy starts at -1 and checks again on its first isDownloaded
     * call.
     */
    public void copyValueFromEntity(HTSeqFrameItem htItem) {
        if (htItem == null) {
            return;
        }
        page = htItem.page;
        index = htItem.index;
        name = htItem.name;
    }

    /**
     * 1: local
     * 2: asset
     * else: not
     */
    public int isDownloaded() {
        // After the first call, the cached value is returned without touching assets or disk, even
        // if a file has appeared since. An empty name counts as local. The asset check opens and
        // closes the path and treats any exception as absence; the local directory is checked
        // next, and a missing file gives 0.
        if (fileState != -1) {
            return fileState;
        }
        if (TextUtils.isEmpty(name)) {
            fileState = 1;
            return 1;
        }
        String assetPath = getAssetPath();
        try {
            AppContext.context.getAssets().open(assetPath).close();
            fileState = 2;
            return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        File localFile = new File(getLocalPath());
        if (localFile.exists()) {
            fileState = 1;
            return 1;
        } else {
            fileState = 0;
            return 0;
        }
    }

    public String getZipUrl() {
        return AppContext.getUrl("textedit/animExtraPicture/seqFrame/" + name + ".zip");
    }

    public String getZipPath() {
        return getSeqFrameDir() + "/" + name + ".zip";
    }

    /**
     * Creates the directory when it is missing, so getZipPath and getLocalPath both have this side
     * effect.
     */
    private String getSeqFrameDir() {
        String path = AppContext.context.getExternalFilesDir("textedit") + File.separator + "animExtraPicture/seqFrame";
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        return path;
    }

    public String getAssetPath() {
        return "textedit/animExtraPicture/seqFrame/" + name;
    }

    public String getLocalPath() {
        return getSeqFrameDir() + "/" + name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getElementType() {
        return 2;
    }
}
