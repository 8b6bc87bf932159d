/*
 * Shows a rating prompt with an animated star. The five-star button reports true, while close,
 * "unlike", back and cancel each report false. Every path dismisses the dialog before it calls the
 * listener. The star animation starts on each start and stops in dismiss.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ryzenrise.seffct.R;

public class RateDialog extends BaseDialog {

    private ImageView closeButton;
    private ImageView starImage;
    private AnimationDrawable starAnimation;
    /**
     * Optional; when null, each button still dismisses but reports nothing.
     */
    private RateListener listener;
    private Button fiveStarButton;
    private Button unlikeButton;

    public RateDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);

        closeButton = findViewById(R.id.iv_close);
        fiveStarButton = findViewById(R.id.fivestar);
        unlikeButton = findViewById(R.id.unlike);
        closeButton.setOnClickListener(this::onCloseClick);
        unlikeButton.setOnClickListener(this::onUnlikeClick);
        // Every cancel goes through onCanceled, so a cancel also reports false.
        setOnCancelListener(this::onCanceled);
        fiveStarButton.setOnClickListener(this::onFiveStarClick);

        initViews();
    }

    private void onCloseClick(View v) {
        dismiss();
        if (listener != null) {
            listener.click(false);
        }
    }

    private void onUnlikeClick(View v) {
        dismiss();
        if (listener != null) {
            listener.click(false);
        }
    }

    private void onCanceled(DialogInterface dialog) {
        dismiss();
        if (listener != null) {
            listener.click(false);
        }
    }

    private void onFiveStarClick(View v) {
        dismiss();
        if (listener != null) {
            listener.click(true);
        }
    }

    private void initViews() {
        starImage = findViewById(R.id.star);
        // The star view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        starAnimation = (AnimationDrawable) starImage.getBackground();
    }

    public void setListener(RateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (null != starAnimation) {
            // Started in onStart rather than onCreate, so it runs again each time the dialog is
            // shown.
            starAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // Stops the animation before the window closes, so it does not keep running while hidden.
        if (null != starAnimation) {
            starAnimation.stop();
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Calls cancel() directly, so back always reaches onCanceled and reports false, whatever
        // setCancelable was given.
        cancel();
    }

    public interface RateListener {
        void click(boolean rate);
    }
}
