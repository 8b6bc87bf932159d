/*
 * Wraps the compat text view's measure pass: if it throws ArrayIndexOutOfBoundsException, the text
 * is reset to its string form and measured again.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// Retries measuring with plain text when measuring the current text throws.
public class PatchedTextView extends AppCompatTextView {
    public PatchedTextView(Context context) {
        super(context);
    }

    public PatchedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatchedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            if (getText() != null) {
                // toString drops any spans, so after a caught failure only plain characters
                // remain.
                setText(getText().toString());
            }
            // This retry sits outside the try, so a second failure reaches the caller.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
