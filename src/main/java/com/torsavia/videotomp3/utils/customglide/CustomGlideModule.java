package com.torsavia.videotomp3.utils.customglide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import unnamed.BitmapLoaderFactory;
import unnamed.BitmapSource;
import unnamed.ComponentRegistry;
import unnamed.GlideModuleBase;
import unnamed.LoaderCache;
import unnamed.LoaderEntry;
import unnamed.LoaderFactory;
import unnamed.LoaderRegistry;

public final class CustomGlideModule extends GlideModuleBase{
    @Override
    public final void registerComponents(Context context, Glide glide, ComponentRegistry registry) {
        BitmapLoaderFactory bitmapLoaderFactory = new BitmapLoaderFactory(21);
        LoaderRegistry loaderRegistry = registry.loaders;
        // The outer lock covers both the prepend and the cache clear below. The cached loaders
        // were built from the old entry list, so they are dropped afterwards and later lookups see
        // the new BitmapSource entry.
        synchronized(loaderRegistry) {
            LoaderFactory loaderFactory = (LoaderFactory)loaderRegistry.factory;
            synchronized(loaderFactory) {
                // Prepend so this loader takes precedence over the default ones
                ((ArrayList)loaderFactory.entries).add(0, new LoaderEntry(BitmapSource.class, Bitmap.class, bitmapLoaderFactory));
            }
            ((LoaderCache)loaderRegistry.cache).cachedLoaders.clear();
        }
    }
}
