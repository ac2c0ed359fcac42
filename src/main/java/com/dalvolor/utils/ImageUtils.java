package com.dalvolor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading on Universal Image Loader. The application calls init once; a loader that nobody
 * initialised is set up with the defaults on first use.
 */
public class ImageUtils {

    /**
     * Progress of one load, all on the main thread.
     */
    public interface ImageLoadingCallback {
        void onLoadingStarted(String imageUri, View view);

        void onLoadingFailed(String imageUri, View view, FailReason failReason);

        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

        void onProgressUpdate(String imageUri, View view, int current, int total);
    }

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    /** For pictures that change under the same address, such as the own avatar. */
    private static final DisplayImageOptions NO_MEMORY_CACHE = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(false).build();

    public static void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
    }

    public static void loadImage(String url, ImageView imageView, final ImageLoadingCallback callback) {
        ImageLoader.getInstance().displayImage(url, imageView, OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                callback.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onLoadingComplete(imageUri, view, loadedImage);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                callback.onProgressUpdate(imageUri, view, current, total);
            }
        });
    }

    /**
     * Like loadImage, but always fetches the picture again instead of showing a cached one.
     */
    public static void loadImages(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, NO_MEMORY_CACHE);
    }

    /**
     * Shows the picture width pixels wide, with the height that keeps its aspect ratio.
     */
    public static void loadImageFitWidth(Context context, String url, ImageView imageView, final int width) {
        ImageLoader.getInstance().displayImage(url, imageView, OPTIONS, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null || loadedImage.getWidth() == 0) {
                    return;
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
                params.height = width * loadedImage.getHeight() / loadedImage.getWidth();
                view.setLayoutParams(params);
            }
        });
    }
}
