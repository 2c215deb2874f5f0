package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The tracks' artwork by URL; one not cached yet is loaded in the background for a later call.
 */
public final class AlbumArtCache {

    private static final AlbumArtCache INSTANCE = new AlbumArtCache();

    private final LruCache<String, Bitmap> mCache = new LruCache<>(20);
    private final Set<String> mLoading = Collections.synchronizedSet(new HashSet<String>());

    public static AlbumArtCache getInstance() {
        return INSTANCE;
    }

    /** The cached artwork of that URL, or null while it is not cached. */
    public Bitmap getBigImage(final String url) {
        Bitmap art = mCache.get(url);
        if (art == null && mLoading.add(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(url).openStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            mCache.put(url, bitmap);
                        }
                    } catch (IOException e) {
                        // Tried again on a later call.
                    } finally {
                        mLoading.remove(url);
                    }
                }
            }).start();
        }
        return art;
    }
}
