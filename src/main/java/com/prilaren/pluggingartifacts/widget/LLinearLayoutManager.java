package com.prilaren.pluggingartifacts.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LLinearLayoutManager extends LinearLayoutManager {

    public LLinearLayoutManager(Context context) {
        super(context);
    }

    public LLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
