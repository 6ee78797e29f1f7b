package com.example.tongxinyuan.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Maps a file name's extension to the MIME type used to pick icons and open files. */
public class StartIntentUtil {

    private static final Map<String, String> MIME = new HashMap<String, String>();

    static {
        MIME.put(".rar", "application/rar");
        MIME.put(".zip", "application/zip");
        MIME.put(".pdf", "application/pdf");
        MIME.put(".jpg", "image/jpeg");
        MIME.put(".jpeg", "image/jpeg");
        MIME.put(".png", "image/png");
        MIME.put(".gif", "image/gif");
        MIME.put(".bmp", "image/bmp");
        MIME.put(".xls", "application/vnd.ms-excel");
        MIME.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME.put(".doc", "application/msword");
        MIME.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME.put(".ppt", "application/vnd.ms-powerpoint");
        MIME.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME.put(".txt", "text/plain");
        MIME.put(".htm", "text/html");
        MIME.put(".html", "text/html");
        MIME.put(".wav", "audio/x-wav");
        MIME.put(".mp3", "audio/mpeg");
        MIME.put(".amr", "audio/amr");
        MIME.put(".mp4", "video/mp4");
        MIME.put(".3gp", "video/3gpp");
        MIME.put(".apk", "application/vnd.android.package-archive");
    }

    /** The MIME type for the file's extension, or the wildcard type when it is unknown. */
    public static String getFileType(String fileName) {
        if (fileName == null) {
            return "*/*";
        }
        String name = fileName;
        // Only the part after the last slash is examined, so a dot in a directory name such as
        // "a.b/readme" is not taken as an extension.
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "*/*";
        }
        // Lower-casing with Locale.US makes "REPORT.PDF" find ".pdf" and avoids locale-specific
        // case rules.
        String type = MIME.get(name.substring(dot).toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }
}
