package android.support.v4.content;

import android.content.Context;

// Stands in for the support library class of this name, which SmartRefreshLayout 2.0.x (a pre-AndroidX
// build) uses; it hands on to the AndroidX one.
public class ContextCompat {

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
