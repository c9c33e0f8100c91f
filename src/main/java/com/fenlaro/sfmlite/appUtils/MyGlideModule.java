/*
 * Configures Glide to keep its disk cache in the app's internal cache directory, capped at
 * 25*1024*1024 = 26,214,400 bytes. It registers no extra components.
 */
package com.fenlaro.sfmlite.appUtils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class MyGlideModule implements GlideModule {

    /**
     * Glide calls this while building its instance, before the first load, so the cache size takes
     * effect for every request.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        builder.setDiskCache(
                new InternalCacheDiskCacheFactory(context, 25*1024 * 1024));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

    }
}
