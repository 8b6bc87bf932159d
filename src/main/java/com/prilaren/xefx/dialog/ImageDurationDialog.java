/*
 * Seek bar dialog that picks the duration of imported images, from 1 to 30 seconds. Progress is
 * scaled to seconds and cut to tenths. onStart moves the bar to the saved ImageDurationPrefs
 * value, the label follows while dragging, and the value is saved only when the bar is released.
 * The done button and the blank area both just dismiss the dialog.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilaren.xefx.config.ImageDurationPrefs;
import com.ryzenrise.seffct.R;

/**
 * 图片导入时长设置弹窗
 */

public class ImageDurationDialog extends BaseDialog {
    private SeekBar seekBar;


    public ImageDurationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_duartion);
        initViews();
    }

    private void initViews() {
        // 完成
        findViewById(R.id.iv_duration_done).setOnClickListener(this::onDoneClick);

        // 空白区域
        findViewById(R.id.view_blank).setOnClickListener(this::onBlankClick);

        final TextView durationTv = findViewById(R.id.tv_image_duration);
        seekBar = findViewById(R.id.sb_duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 47 gives 14.1 s, and (int)(141.x) / 10 keeps 14.1; the
                // setProgress in onStart also runs this, so the label shows the saved value.
                float totalTime = progress / 100f * 30f;
                // The label is clamped to at least 1 s, so progress 2 (0.6 s) reads "1.0s" while
                // dragging.
                float time = Math.max(1, ((int) (totalTime * 10)) / 10f);

                durationTv.setText(time + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float totalTime = seekBar.getProgress() / 100f * 30f;
                float time = ((int) (totalTime * 10)) / 10f;

                // Below 1 s the bar moves back to the 1 s position; with a max of 100 that is
                // (int) 3.33 = 3, and 1 s is saved.
                if (time < 1f) {
                    seekBar.setProgress((int) (1f / 30f * seekBar.getMax()));
                    time = 1f;
                }

                durationTv.setText(time + "s");

                // Only releasing the bar saves a value; done and blank taps do not.
                ImageDurationPrefs.setImageDuration(time);
            }
        });
    }

    private void onDoneClick(View view){
        dismiss();
    }

    private void onBlankClick(View view){
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();


        if (seekBar != null) {
            // The saved seconds are mapped back to progress; for example, 15 s with a max of 100
            // gives 50.
            seekBar.setProgress((int) (ImageDurationPrefs.getImageDuration() / 30f * seekBar.getMax()));
        }
    }
}
