/*
 * Shrinks an image file into a smaller JPEG in two decoding passes. A bounds-only pass reads the
 * size, and a power-of-two sample size is chosen from it. A second pass decodes at that size, and
 * the bitmap is compressed to the destination. Any failure leaves no partial destination file and
 * returns false.
 */
package com.lexun.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static final String TAG = "ImageUtil";
    /** Longest side, in pixels, that a compressed image keeps at most (about). */
    private static final int MAX_SIDE = 800;
    private static final int JPEG_QUALITY = 80;

    /**
     * Decodes the image at srcPath scaled down by a power of two until its longer side is at most
     * about {@value #MAX_SIDE} pixels and writes it to dstPath as a JPEG. Returns whether dstPath was written.
     */
    public static boolean compressImageFromFile(String srcPath, String dstPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            Log.w(TAG, "not an image: " + srcPath);
            return false;
        }
        int sampleSize = 1;
        // Doubles while one more halving would still leave the longer side at least MAX_SIDE. For
        // a 4000-pixel side: 4000/2=2000 goes on, 4000/4=1000 goes on, 4000/8=500 stops, so
        // sampleSize is 4 and the decode is about 1000 pixels.
        while (Math.max(opts.outWidth, opts.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off and this pass returns pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            Log.w(TAG, "cannot decode " + srcPath);
            return false;
        }
        File dst = new File(dstPath);
        File dir = dst.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(dst);
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + dstPath, e);
            written = false;
        } finally {
            // The bitmap is recycled in every case, since it is never returned.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    written = false;
                }
            }
        }
        // Deletes a half-written or rejected file, so callers never find a partial JPEG.
        if (!written) {
            dst.delete();
        }
        return written;
    }
}
