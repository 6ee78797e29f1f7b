/*
 * Two jobs share this class: a small on-disk cache of serialized objects in the app's private
 * files directory, and blocking multipart uploads to the file server's servlets. Cache writes go
 * through a temporary file that is renamed into place. Reads return null for anything missing or
 * unreadable, so callers treat null as "nothing cached". The three upload methods differ only in
 * the servlet URL; each hands its fields and pictures to post, which streams a multipart/form-data
 * body and returns the reply text, or "" on any failure.
 */
package com.example.tongxinyuan.util;

import android.content.Context;

import com.example.tongxinyuan.application.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Caches objects in files under the app's files dir, keyed by name (Java serialization). */
public class FileUtils {

    /** The object stored under name, or null when there is none or it cannot be read. */
    public static Object readObject(Context context, String name) {
        // Uses the same name-to-file mapping as wirteObject, so a name written there is found
        // here.
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Any failure to read, including a stored class that does not match the loaded one, is
            // caught and reported as null, the same as a missing file.
            return in.readObject();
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

    /** Stores obj under name, replacing what was there. */
    public static void wirteObject(Serializable obj, Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // 先写临时文件再改名, 读的一方不会读到写了一半的文件
        File tmp = new File(context.getFilesDir(), name + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(tmp));
            out.writeObject(obj);
            // The stream is closed and nulled before the rename, so the data is flushed to tmp
            // first and the finally block does not close it twice.
            out.close();
            out = null;
            // renameTo can fail when the target already exists on some file systems, so the old
            // file is deleted and the rename retried. Between those two steps a reader finds no
            // file and gets null.
            if (!tmp.renameTo(file)) {
                file.delete();
                tmp.renameTo(file);
            }
        } catch (Exception e) {
            // Errors are only printed and the caller gets no signal. The previous file stays in
            // place unless it was already deleted above.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            // Removes a leftover temporary file after a failure; after a successful rename tmp no
            // longer exists and this does nothing.
            tmp.delete();
        }
    }

    /** Stores a list (its elements must be Serializable) under name. */
    public static void wirteListObject(List<?> list, Context context, String name) {
        // The copy into an ArrayList gives a Serializable container whatever List type was passed.
        // A null list stores null, which readObject later returns as null.
        wirteObject(list == null ? null : new ArrayList<Object>(list), context, name);
    }

    /** Stores a text (e.g. a JSON reply) under name. */
    public static void wirteStringObject(String str, Context context, String name) {
        wirteObject(str, context, name);
    }

    /** The text stored under name, or null. */
    public static String readStringObject(Context context, String name) {
        Object obj = readObject(context, name);
        // An object of any other type stored under this name also yields null.
        return obj instanceof String ? (String) obj : null;
    }

    /** The file name's extension with its dot (".pdf"), or "" when it has none. */
    public static String getFilePrefix(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Uses the last dot, so "report.final.pdf" gives ".pdf".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }

    /** The recipe servlet of the file server: it adds a dish to the school's dishes. */
    private static final String FOOD_URL = Constants.imageGrowPath + "txy/FoodUploadServlet";

    /** The notice servlet of the file server: it publishes a notice with its pictures. */
    private static final String INFO_URL = Constants.imageGrowPath + "txy/InfoUploadServlet";

    /**
     * Adds a dish: a multipart POST of the fields and the picture (image may be null), blocking.
     * The server's reply text, or "" when the server cannot be reached.
     */
    public static String creatFood(Map<String, String> params, File image) {
        // A null image becomes an empty list, so post sends the fields alone.
        return post(FOOD_URL, params, image == null ? new ArrayList<File>() : Collections.singletonList(image));
    }

    /**
     * Publishes a notice (class notice, news, school notice): a multipart POST of its fields and
     * pictures, blocking. The server's reply text ("success:send txyInfo success", then "credit"
     * and the points earned), or "" when the server cannot be reached.
     */
    public static String fileUpload(Map<String, String> params, List<File> files) {
        return post(INFO_URL, params, files);
    }

    /** The class circle's servlet of the file server: it adds a post with its pictures. */
    private static final String GROW_URL = Constants.imageGrowPath + "txy/GrowUploadServlet";

    /** Posts to the class circle (AddTeacherCircleActivity), blocking: the reply text ("success"), or "". */
    public static String growUpload(Map<String, String> params, List<File> files) {
        return post(GROW_URL, params, files);
    }

    /**
     * Builds a multipart/form-data body by hand: one part per field, then one part per existing
     * picture, then the closing boundary, all text in UTF-8. The boundary carries the current
     * time, which makes a clash with field or file bytes unlikely. Returns the whole reply decoded
     * as UTF-8. Any exception ends as "", including an HTTP error status that makes getInputStream
     * throw, a null params or files, or a timeout (20 s to connect, 40 s to read). It blocks, so
     * callers run it off the main thread.
     */
    private static String post(String url, Map<String, String> params, List<File> files) {
        String boundary = "----umi" + System.currentTimeMillis();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(40000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, String> field : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (File image : files) {
                // Entries that are not regular files, such as missing paths or directories, are
                // silently left out, so the server may get fewer pictures than were passed.
                if (!image.isFile()) {
                    continue;
                }
                // Every picture goes under the same field name "file" and is labelled image/jpeg
                // whatever its actual format.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + image.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                // copy closes the file stream after the last byte; the connection's stream stays
                // open for the next part.
                copy(new FileInputStream(image), out);
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary ends with "--"; without it the server cannot tell that the body
            // is complete.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            copy(conn.getInputStream(), reply);
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * For a non-empty buffer, read returns at least one byte or -1, so the loop stops only at end
     * of stream. The input is closed here and the output is left to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
    }
}
