package com.prilaren.textedit.text;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A tab label of the text editor (one per text of an animation).
 */
public class HTCustomTextView extends AppCompatTextView {

    public HTCustomTextView(Context context) {
        super(context);
    }
}
