package com.minovan.txy.utils;

import com.minovan.txy.bean.FileInfo;

import java.io.File;
import java.util.Locale;

/** File browser helpers: which files to list, their info, and readable sizes. */
public class Util {

    // 系统加密目录, 不列出
    private static final String ANDROID_SECURE = "/mnt/sdcard/.android_secure";

    public static boolean isNormalFile(String fullName) {
        return !fullName.equals(ANDROID_SECURE);
    }

    /** False for hidden files and dot files. */
    public static boolean shouldShowFile(String path) {
        File file = new File(path);
        return !file.isHidden() && !file.getName().startsWith(".");
    }

    /** The entry for f, or null when it is hidden and showHidden is false. */
    public static FileInfo GetFileInfo(File f, boolean showHidden) {
        if (!f.exists() || (!showHidden && f.isHidden())) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.fileName = f.getName();
        info.filePath = f.getAbsolutePath();
        info.IsDir = f.isDirectory();
        return info;
    }

    /** A size in bytes as "512 B", "1.5 KB", "120 MB", "2.0 GB". */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(Locale.US, f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(Locale.US, f > 100 ? "%.0f KB" : "%.1f KB", f);
        }
        return String.format(Locale.US, "%d B", size);
    }
}
