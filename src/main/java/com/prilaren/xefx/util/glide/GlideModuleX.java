/*
 * Glide app module that shrinks the in-memory caches and routes url loads through OkHttp.
 * applyOptions runs the library's size calculator for one screen's worth of images and installs a
 * resource cache and a bitmap pool at a fraction of what it suggests. registerComponents swaps the
 * network loader for one backed by a long-timeout OkHttp client.
 */
package com.prilaren.xefx.util.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class GlideModuleX extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The number of screen-sized images the calculator budgets for in its defaults.
        float sizeMultiplier = 1f;

        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(sizeMultiplier)
                .build();

        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // Memory cache and bitmap pool at 60% of the calculated defaults.
        float multiplier = 0.6f;
        // The int cast truncates the float product; for example, a calculated 20,000,000 bytes
        // becomes a 12,000,000-byte cache.
        builder.setMemoryCache(new LruResourceCache((int) (multiplier * defaultMemoryCacheSize)));
        builder.setBitmapPool(new LruBitmapPool((int) (multiplier * defaultBitmapPoolSize)));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // OkHttp client with 120 second timeouts for url loading
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
        // Registers the client built above for GlideUrl to InputStream loads, so every such load
        // gets the 120 second limits.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(client));
    }

}
