/*
 * Wraps the generated GlideApp for loads that skip both the memory and the disk cache, so each
 * call fetches the URL again. One variant also writes the decoded bitmap to a local file on a
 * background thread, and another rounds the corners. Two helpers clear Glide's caches.
 */
package com.minevo.arepay.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.minevo.arepay.config.Constant;

import java.io.File;
import java.io.FileOutputStream;

public class GlideUtils {

    public static void showImgNoGlideCache(Context context, String url, ImageView imageView) {
        // Same as the four-argument form, with placeholder 0.
        showImgNoGlideCache(context, url, imageView, 0);
    }

    /**
     * Loads the picture fresh (no Glide cache) and keeps a copy at Constant.getFileName(url),
     * which the share and save screens read.
     */
    public static void showImgNoGlideCache(Context context, final String url, ImageView imageView, int placeholder) {
        GlideApp.with(context).asBitmap().load(url).placeholder(placeholder)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        super.onResourceReady(resource, transition);
                        // The copy is an immutable ARGB_8888 bitmap handed to the writer thread,
                        // separate from the one the view displays.
                        saveCopy(url, resource.copy(Bitmap.Config.ARGB_8888, false));
                    }
                });
    }

    /** Same fresh load, without the local copy. */
    public static void showImgNoGlideCache2(Context context, String url, ImageView imageView, int placeholder) {
        GlideApp.with(context).load(url).placeholder(placeholder)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    public static void showImgNoGlideCacheCorner(Context context, String url, ImageView imageView, int placeholder) {
        // 8 dp in pixels, with any fraction dropped by the cast: density 2.0 gives 16 px, 1.5
        // gives 12 px, 2.625 gives 21 px.
        int radius = (int) (8 * context.getResources().getDisplayMetrics().density);
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped image.
        GlideApp.with(context).load(url).placeholder(placeholder)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .transforms(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
    }

    /** Must run on the main thread. */
    public static void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    /** Glide clears its disk cache only off the main thread. */
    public static void clearFileCache(final Context context) {
        // Each call starts its own thread, so clearing finishes after this method has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    private static void saveCopy(final String url, final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Written aside and renamed, so readers never see half a file.
                    File file = new File(Constant.getFileName(url));
                    File tmp = new File(file.getPath() + ".tmp");
                    try (FileOutputStream out = new FileOutputStream(tmp)) {
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    tmp.renameTo(file);
                } catch (Exception e) {
                    // A failed write is only logged; the view already shows the image either way.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
