package com.torsavia.videotomp3.utils.customglide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import unnamed.BitmapLoaderFactory;
import unnamed.BitmapSource;

public final class CustomGlideModule extends AppGlideModule {
    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        BitmapLoaderFactory bitmapLoaderFactory = new BitmapLoaderFactory(21);
        // Registry.prepend locks the loader registry, puts the entry first (so this loader takes
        // precedence over the default ones) and drops the cached loaders, so later lookups see the
        // new BitmapSource entry.
        registry.prepend(BitmapSource.class, Bitmap.class, bitmapLoaderFactory);
    }
}
