package com.prilaren.pluggingartifacts.widget;

import android.content.Context;

import com.prilaren.album.dialog.LoadingDialog;

/**
 * The MV editor's busy dialog: the album's loading dialog, with no tip text.
 */
public class LoadingDialog2 extends LoadingDialog {

    public LoadingDialog2(Context context) {
        super(context);
    }
}
