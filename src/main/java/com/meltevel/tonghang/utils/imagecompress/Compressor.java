/*
 * Decodes the file in two passes. The first reads only the size, to pick a power-of-two sample
 * size. The second decodes the subsampled bitmap, which is then scaled so its longer side is at
 * most maxSize and JPEG-encoded at the set quality into bytes. getDefault builds a single shared
 * instance lazily.
 */
package com.meltevel.tonghang.utils.imagecompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Scales an image file down to fit 1280 x 1280 and encodes it as JPEG for upload.
 */
public class Compressor {
    private static Compressor defaultInstance;

    private final int maxSize;
    private final int quality;

    private Compressor(int maxSize, int quality) {
        this.maxSize = maxSize;
        this.quality = quality;
    }

    public static synchronized Compressor getDefault(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new Compressor(1280, 80);
        }
        return defaultInstance;
    }

    /**
     * The JPEG bytes of the scaled image.
     */
    public byte[] compressToData(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample while the next halving would still leave a side at or above maxSize.
        // For 4000 x 3000, sample 2 gives 2000 >= 1280, so it tries 4: 1000 and 750 stop the loop,
        // leaving sample 2 (about 2000 x 1500).
        while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A missing or undecodable file makes both decodes fail: the bounds pass leaves outWidth
        // negative, so the loop stops at 1, and this null is the first check that sees it.
        if (bitmap == null) {
            throw new IOException("not an image: " + file);
        }
        // Exact scale to the limit: 2000 x 1500 gives 1280 / 2000 = 0.64, so the result is 1280 x
        // 960. Smaller images keep scale 1 and are not resized.
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // The unscaled bitmap is recycled at once so that its pixels are freed before
            // encoding.
            bitmap.recycle();
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
