/*
 * Option list with set as wallpaper, save video, save GIF and cancel. Each option dismisses the
 * dialog and then passes its OPTION_ constant to the listener, while cancel only dismisses. A back
 * press calls cancel() directly, which notifies BaseDialog's cancel listener once.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ryzenrise.seffct.R;

/**
 * 保存设置选项弹窗
 */

public class SaveOptionDialog extends BaseDialog {

    @BindView(R.id.tv_set_wallpaper)
    TextView wallpaperTv;
    @BindView(R.id.tv_save_video)
    TextView videoSaveTv;
    @BindView(R.id.tv_save_gif)
    TextView gifSaveTv;
    @BindView(R.id.tv_cancel)
    TextView cancelTv;

    /**
     * May be null, in which case the options only close the dialog.
     */
    private OptionClickListener listener;

    public SaveOptionDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_option);
        // Must follow setContentView, because the four fields are looked up in the content just
        // set.
        ButterKnife.bind(this);
        bindListeners();
    }

    private void bindListeners() {
        // 视频设为壁纸
        wallpaperTv.setOnClickListener(this::onWallpaperClick);
        // 保存视频
        videoSaveTv.setOnClickListener(this::onVideoSaveClick);
        // 保存GIF
        gifSaveTv.setOnClickListener(this::onGifSaveClick);
        // 取消
        cancelTv.setOnClickListener(this::onCancelClick);
    }


    // 点击 视频设为壁纸
    private void onWallpaperClick(View view){
        dismiss();

        if (listener != null) {
            listener.onClick(OptionClickListener.OPTION_WALLPAPER);
        }
    }

    // 点击 保存视频
    private void onVideoSaveClick(View view){
        dismiss();

        if (listener != null) {
            listener.onClick(OptionClickListener.OPTION_SAVE_VIDEO);
        }
    }

    // 点击 保存GIF
    private void onGifSaveClick(View view){
        dismiss();
        if (listener != null) {
            listener.onClick(OptionClickListener.OPTION_SAVE_GIF);
        }
    }

    // 点击 取消
    private void onCancelClick(View view){
        // Uses dismiss(), not cancel(), so only the dismiss listener hears about this button.
        dismiss();
    }


    @Override
    public void onBackPressed(){
        // Replaces BaseDialog's back handling: handlingBackPress stays false, so cancel() notifies
        // the cancel listener exactly once and closes the dialog.
        cancel();
    }

    public void setOptionListener(OptionClickListener listener){
        this.listener = listener;
    }

    /**
     * The listener receives 0, 1 or 2 from these constants.
     */
    public interface OptionClickListener{
        public static final int OPTION_WALLPAPER = 0;
        public static final int OPTION_SAVE_VIDEO = 1;
        public static final int OPTION_SAVE_GIF = 2;

        void onClick(int option);
    }
}
