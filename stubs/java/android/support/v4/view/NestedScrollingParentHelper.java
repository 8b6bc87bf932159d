package android.support.v4.view;

import android.view.ViewGroup;

// Stands in for the support library class of this name, which SmartRefreshLayout 2.0.x (a pre-AndroidX
// build) uses; it hands on to the AndroidX one.
public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {

    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}
