// Stand-in for GalleryFinal (camera and gallery need a device), written for this app: "taking" or
// "picking" photos hands back the image files (jpg/png) of one folder, newest first. The folder
// is the system property tonghang.gallery, or else "gallery" in the app's cache dir.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        deliver(requestCode, Collections.<String>emptyList(), 1, callback);
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        deliver(requestCode, Collections.<String>emptyList(), 1, callback);
    }

    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        deliver(requestCode, Collections.<String>emptyList(), maxSize, callback);
    }

    /** The paths already picked stay picked (as a picker keeps them), then the newest files follow. */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        deliver(requestCode, config.selected, config.maxSize, callback);
    }

    private static void deliver(final int requestCode, List<String> selected, int maxSize, final OnHanlderResultCallback callback) {
        List<String> paths = new ArrayList<>();
        for (String path : selected) {
            if (paths.size() < maxSize && new File(path).isFile())
                paths.add(path);
        }
        for (File file : images()) {
            if (paths.size() < maxSize && !paths.contains(file.getAbsolutePath()))
                paths.add(file.getAbsolutePath());
        }
        final List<PhotoInfo> result = new ArrayList<>();
        for (String path : paths) {
            PhotoInfo info = new PhotoInfo();
            info.setPhotoPath(path);
            result.add(info);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result.isEmpty())
                    callback.onHanlderFailure(requestCode, "no photo");
                else
                    callback.onHanlderSuccess(requestCode, result);
            }
        });
    }

    /** The folder's jpg and png files, newest first. */
    private static List<File> images() {
        String dir = System.getProperty("tonghang.gallery");
        File folder = dir != null ? new File(dir) : new File(application().getCacheDir(), "gallery");
        File[] files = folder.listFiles();
        if (files == null)
            return new ArrayList<>();
        List<File> images = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")))
                images.add(file);
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return images;
    }

    /** The running application; this stand-in gets no context from its callers. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
