package com.example.tongxinyuan.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Caches objects in files under the app's files dir, keyed by name (Java serialization). */
public class FileUtils {

    /** The object stored under name, or null when there is none or it cannot be read. */
    public static Object readObject(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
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
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                file.delete();
                tmp.renameTo(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            tmp.delete();
        }
    }

    /** Stores a list (its elements must be Serializable) under name. */
    public static void wirteObject1(List<?> list, Context context, String name) {
        wirteObject(list == null ? null : new ArrayList<Object>(list), context, name);
    }

    /** Stores a text (e.g. a JSON reply) under name. */
    public static void wirteStringObject1(String str, Context context, String name) {
        wirteObject(str, context, name);
    }

    /** The text stored under name, or null. */
    public static String readStringObject1(Context context, String name) {
        Object obj = readObject(context, name);
        return obj instanceof String ? (String) obj : null;
    }

    /** The file name's extension with its dot (".pdf"), or "" when it has none. */
    public static String getFilePrefix(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }
}
