package com.prilaren.xefx.util.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.d_2;
import com.bumptech.glide.load.engine.a.k;
import com.bumptech.glide.load.engine.b.g;
import com.bumptech.glide.load.engine.b.i;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.w;

/**
 * Shrinks Glide's in-memory sizes and gives network loads long timeouts.
 */
public final class GlideModuleX extends com.bumptech.glide.c.a_2 {

    @Override
    public void applyOptions(Context context, d_2 builder) {
        float sizeMultiplier = 1f;

        i calculator = new i.a_2(context)
                .a(sizeMultiplier)
                .a();

        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();

        // Memory cache and bitmap pool at 60% of the calculated defaults.
        float multiplier = 0.6f;
        // Example: a computed default of 10,000,000 becomes 6,000,000. The int cast drops any
        // fraction.
        builder.a(new g((int) (multiplier * defaultMemoryCacheSize)));
        builder.a(new k((int) (multiplier * defaultBitmapPoolSize)));
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.c_2 glide, Registry registry) {
        // OkHttp client with 120 second timeouts for url loading
        w client = new w.a_2()
                .b(120, TimeUnit.SECONDS)
                .c(120, TimeUnit.SECONDS)
                .d(120, TimeUnit.SECONDS)
                .a();
        // Registers the client built above for g to InputStream loads, so every such load gets the
        // 120 second limits.
        registry.b(com.bumptech.glide.load.a.g.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.c_2.a_2(client));
    }

}
