package com.dravevia.bithdayapp.view.utils;

import android.content.Context;

import com.fedorvlasov.lazylist.ImageLoader;

/**
 * Keeps one ImageLoader (and so one memory and file cache) for the whole app.
 */
public final class ImageLoaderHelper {

    private static ImageLoaderHelper instance;

    private final ImageLoader imageLoader;

    private ImageLoaderHelper(final Context context) {
        imageLoader = new ImageLoader(context.getApplicationContext());
    }

    public static synchronized ImageLoaderHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new ImageLoaderHelper(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
