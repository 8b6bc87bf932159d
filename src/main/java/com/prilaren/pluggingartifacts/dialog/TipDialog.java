/*
 * Single-message dialog built on the flyco BaseDialog. The constructor stores the message and
 * registers a dismiss listener that calls ActionCallback.onAny through a soft reference, so
 * closing by the OK button or any other dismissal notifies the callback. onCreateView inflates the
 * layout and finds the text and button; setUiBeforShow fills the text and wires OK to dismiss.
 * show wraps the base show with the same not-focusable and immersive-flag sequence as
 * LayoutDialog.
 */
package com.prilaren.pluggingartifacts.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ryzenrise.seffct.R;

import java.lang.ref.SoftReference;

/**
 * 提示对话框
 */

public class TipDialog extends com.flyco.dialog.widget.base.BaseDialog<TipDialog> {


    /**
     * Both stay null until onCreateView runs; setUiBeforShow dereferences them.
     */
    private TextView tipText;
    private TextView okButton;
    
    /**
     * Kept to build the inflater in onCreateView.
     */
    private Context context;
    private String message;

    public TipDialog(Context context, String message, final ActionCallback callback) {
        super(context);

        this.context = context;
        this.message = message;

        // Held softly, so if nothing else references the callback it may be collected, and
        // dismissal then notifies nobody.
        final SoftReference<ActionCallback> actionCallback = new SoftReference<>(callback);
        setOnDismissListener(dialog -> notifyCallback(actionCallback, dialog));
        // Touching outside does not close the dialog; only OK or other dismiss paths do.
        setCanceledOnTouchOutside(false);
    }

    private static void notifyCallback(final SoftReference<ActionCallback> actionCallback, final DialogInterface dialog) {
        // Checks both the reference and its referent, since the soft reference can be cleared.
        if (actionCallback != null && actionCallback.get() != null) {
            actionCallback.get().onAny();
        }
    }

    @Override
    public View onCreateView() {
        LayoutInflater inflater = LayoutInflater.from(context);

        // mLlControlHeight only supplies layout params; attachToRoot is false, so the base dialog
        // attaches the returned view itself.
        View contentView = inflater.inflate(R.layout.pulsely_dialog_tip, mLlControlHeight, false);

        tipText = (TextView) contentView.findViewById(R.id.tip_text);
        okButton = (TextView) contentView.findViewById(R.id.ok_btn);
        return contentView;
    }

    @Override
    public void setUiBeforShow() {
        tipText.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    public void show() {
        try {
            // The window is added without focus while the immersive flags are set, then made
            // focusable again after show.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            // A show failure is only printed; the caller and callback get no signal.
            e.printStackTrace();
        }
    }
    
}
