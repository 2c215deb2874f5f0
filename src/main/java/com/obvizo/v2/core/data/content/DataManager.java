package com.obvizo.v2.core.data.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.obvizo.v2.GBApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's data. The images that the settings name ship in the assets, named by their path.
 */
public final class DataManager {

    private static final DataManager INSTANCE = new DataManager();

    private DataManager() {
    }

    public static DataManager instance() {
        return INSTANCE;
    }

    /** The settings image at that path, or null. */
    public Drawable getSettingsDrawable(String path) {
        Bitmap image = decode(path);
        return image == null ? null : new BitmapDrawable(GBApplication.getContext().getResources(), image);
    }

    /**
     * The settings image cut to the rectangle at left, top of width x height pixels, held inside
     * it; a plain drawable of the colour where there is no image.
     */
    public static Drawable getDefaultDrawableResized(String path, int color, int left, int top,
                                                      int width, int height) {
        Bitmap image = decode(path);
        if (image == null) {
            return new ColorDrawable(color);
        }
        int x = Math.min(left, image.getWidth() - 1);
        int y = Math.min(top, image.getHeight() - 1);
        Bitmap cut = Bitmap.createBitmap(image, x, y,
                Math.min(width, image.getWidth() - x), Math.min(height, image.getHeight() - y));
        return new BitmapDrawable(GBApplication.getContext().getResources(), cut);
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = GBApplication.getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
