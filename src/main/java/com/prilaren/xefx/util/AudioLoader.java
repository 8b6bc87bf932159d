package com.prilaren.xefx.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prilaren.xefx.bean.PhoneMedia;
import com.prilaren.xefx.bean.PhoneMediaType;

import java.util.ArrayList;
import java.util.List;

public class AudioLoader {

    /**
     * The device's music from the media store. With useUri each entry's uri is its content URI
     * (scoped storage), otherwise its file path. duration is in ms. Never null.
     */
    public static List<PhoneMedia> loadAudioFiles(Context context, boolean useUri) {
        List<PhoneMedia> list = new ArrayList<>();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(base, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null)) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                PhoneMedia media = new PhoneMedia();
                media.type = PhoneMediaType.Audio;
                long id = cursor.getLong(0);
                media.title = cursor.getString(1);
                media.displayName = cursor.getString(2);
                media.album = cursor.getString(3);
                media.duration = cursor.getLong(4);
                media.mimeType = cursor.getString(5);
                media.size = cursor.getLong(6);
                media.uri = useUri ? ContentUris.withAppendedId(base, id).toString() : cursor.getString(7);
                list.add(media);
            }
        }
        return list;
    }
}
