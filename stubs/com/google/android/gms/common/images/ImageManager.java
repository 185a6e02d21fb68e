// Stand-in for Google Play services' ImageManager (com.google.android.gms.common.images): play-services-base is not served.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Loads an image from a content or file URI off the main thread and hands it to the listener on
 * the main thread. A URI that gives no image (or none at all) calls nothing.
 */
public class ImageManager {
    private final Context context;

    private ImageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        if (uri == null)
            return;
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            if (bitmap == null)
                return;
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            new Handler(Looper.getMainLooper()).post(() -> listener.onImageLoaded(uri, drawable, false));
        }).start();
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }
}
