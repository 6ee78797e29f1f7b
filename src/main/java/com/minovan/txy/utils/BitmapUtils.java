package com.minovan.txy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.tongxinyuan.util.ImageUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/** Decodes images at a reduced size. */
public class BitmapUtils {

    /** The image file decoded through its descriptor, subsampled to about reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            FileDescriptor fd = in.getFD();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
