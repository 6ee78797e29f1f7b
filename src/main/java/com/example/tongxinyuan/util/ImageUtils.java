/*
 * Prepares photos for upload in two steps: getSmallBitmap decodes a file subsampled toward
 * 480x800, and saveBitmap writes a bitmap back out as JPEG at quality 80. calculateInSampleSize
 * picks the power-of-two factor from the bounds read in a first decode pass that loads no pixels.
 */
package com.example.tongxinyuan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/** Shrinks photos before upload. */
public class ImageUtils {

    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /** The image at path decoded at about 480x800 or less, or null if it cannot be read. */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels. For an
        // unreadable file both are -1, so the factor comes out as 1 and the second decode returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Writes the bitmap as JPEG to path; returns path, or null if it was not written. */
    public static String saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // If the directory still cannot be made, opening the stream fails and the method
            // returns null.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is 80 of 100, and an existing file at path is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /** The power-of-two subsampling that decodes the image at about reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles while halving once more would still leave either side at or above its target.
        // For 3000x4000 against 480x800, a factor of 2 gives 2000 tall and 4 gives 1000. A factor
        // of 8 would give 375x500, both below target, so 4 is returned and the decode is 750x1000.
        while (height / (inSampleSize * 2) >= reqHeight || width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
