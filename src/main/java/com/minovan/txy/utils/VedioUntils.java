package com.minovan.txy.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/** Video helpers. */
public class VedioUntils {

    /** A frame of the video at path, or null when it cannot be read. */
    public static Bitmap createVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
