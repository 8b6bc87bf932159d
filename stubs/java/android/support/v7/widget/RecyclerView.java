package android.support.v7.widget;

import android.content.Context;

// Stands in for the support library class of this name, which SmartRefreshLayout 2.0.x (a pre-AndroidX
// build) tests views against; AndroidX views are not instances of it.
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }
}
