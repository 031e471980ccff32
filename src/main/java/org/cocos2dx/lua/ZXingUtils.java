/*
 * Renders text as a QR code bitmap of exactly the requested size; it returns null on bad input or
 * on any encoding failure instead of throwing.
 */
package org.cocos2dx.lua;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class ZXingUtils {
    /** A width x height black-on-white QR code of url, or null when it cannot be made. */
    public static Bitmap createQRImage(String url, int width, int height) {
        if (url == null || url.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // With UTF-8, non-ASCII text is encoded as UTF-8 bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // The writer scales the code to fill the requested size and adds a quiet-zone margin,
            // so the matrix normally matches width x height exactly.
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            if (matrix.getWidth() > width || matrix.getHeight() > height) {
                return null; // the code needs more pixels than asked for
            }
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major: pixel (x=3, y=1) in a 200-wide image lands at index 203. Set
                    // modules are opaque black and the rest opaque white.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A stride of width matches the row-major layout of pixels.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
