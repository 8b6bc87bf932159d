/*
 * Builds a Glide load in steps. A static load picks the model (a path string or a resource id),
 * apply and deferred fold settings into one RequestOptions, and into starts the request. Rounding
 * is kept as a flag and added only in into, so it can be set before or after apply.
 */
package com.prilaren.xefx.util.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Short form of a Glide load: GlideLoader.load(pathOrUrl).apply(options).rounded(true).into(view).
 */
public class GlideLoader {
    private static final float ROUND_RADIUS_DP = 6f;

    private final Object model;
    private RequestOptions options = new RequestOptions();
    private boolean rounded;

    private GlideLoader(Object model) {
        this.model = model;
    }

    /** A file path, a file:///android_asset/ path or a URL. */
    public static GlideLoader load(String path) {
        return new GlideLoader(path);
    }

    public static GlideLoader load(int resId) {
        return new GlideLoader(resId);
    }

    public GlideLoader apply(RequestOptions options) {
        // Later options are merged over earlier ones, so a setting given twice keeps the last
        // value.
        this.options = this.options.apply(options);
        return this;
    }

    public GlideLoader rounded(boolean rounded) {
        this.rounded = rounded;
        return this;
    }

    /** A deferred load waits behind the others. */
    public GlideLoader deferred(boolean deferred) {
        options = options.priority(deferred ? Priority.LOW : Priority.NORMAL);
        return this;
    }

    public void into(ImageView view) {
        RequestOptions requestOptions = options;
        if (rounded) {
            float density = view.getResources().getDisplayMetrics().density;
            // The radius is 6 dp in pixels and at least 1: at density 3 that is 18 px.
            requestOptions = requestOptions.transform(new RoundedCorners(Math.max(1, (int) (ROUND_RADIUS_DP * density))));
        }
        RequestManager manager = Glide.with(view);
        // The model's type picks the load overload; the factories only create Integer and String
        // models.
        RequestBuilder<Drawable> builder = model instanceof Integer
                ? manager.load((Integer) model) : manager.load((String) model);
        builder.apply(requestOptions).into(view);
    }
}
