/*
 * Holds the fixed server addresses, broadcast actions, notification ids and local folders that
 * other classes read statically, plus one mutable login flag. Every file-server path is FILES plus
 * a relative part, so changing FILES moves uploads, downloads and web pages together. Every local
 * folder is ROOT plus a subfolder in the same way.
 */
package com.example.tongxinyuan.application;

import android.os.Environment;

/**
 * Addresses, broadcast actions and local paths shared by the whole app. The host names are the
 * backend's; stubs/hosts points them at the machine that serves them.
 */
public class Constants {

    /** The XMPP domain: user JIDs are OPERATOR_ID@openfireIp, rooms NAME@zkGroupChat.openfireIp. */
    public static final String openfireIp = "im.schoolapp.example";

    /**
     * endPoint1 and endPoint2 hold the same address, so either one reaches the same service.
     */
    public static final String endPoint1 = "http://ws.schoolapp.example/ws/service/commonService";
    public static final String endPoint2 = "http://ws.schoolapp.example/ws/service/commonService";

    /** The file server: uploads go to its servlets, pictures and pages come back from it. */
    private static final String FILES = "http://files.schoolapp.example/";
    public static final String imageGrowPath = FILES;
    public static final String PicturePath = FILES;
    public static final String headicon = FILES + "headicon/";
    public static final String studentPicDownLoad = FILES + "student/";
    /**
     * vedioPicPath ends without a trailing slash, so a file name appended to it needs its own
     * separator.
     */
    public static final String vedioPicPath = FILES + "vediopic";
    public static final String vediopicCirclePath = FILES + "circle/vediopic/";
    public static final String vedioCirclePath = FILES + "circle/vedio/";
    public static final String servletIp = FILES + "txy/FileUploadServlet";
    public static final String vedioServletIp = FILES + "txy/VedioUploadServlet";
    /** Where a chat's uploaded file comes back: chatFilePath + sender + "/" + messageId + extension. */
    public static final String chatFilePath = FILES + "chatfile/";
    public static final String baby = FILES + "web/baby.html";
    /**
     * These three end in "?key=", so the key value is appended straight onto the string.
     */
    public static final String mallurl = FILES + "web/mall.html?key=";
    public static final String doctorUrl = FILES + "web/doctor.html?key=";
    public static final String eduUrl = FILES + "web/edu.html?key=";

    /** The camera service (EZVIZ). */
    public static final String API_URL = "http://open.camera.example";
    public static final String WEB_URL = "http://auth.camera.example";
    public static final String APP_KEY = "umi-camera";

    /**
     * ROOT is computed once, when the class is first loaded, from the external storage directory.
     * Each folder below is ROOT plus a name with a trailing slash, e.g. ROOT + "temp/".
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/umi/";
    public static final String temp_path = ROOT + "temp/";
    public static final String pic_sendroot_path = ROOT + "picture/";
    public static final String record_root_path = ROOT + "record/";
    public static final String recordvedio_root_path = ROOT + "vedio/";

    /**
     * Sender and receiver must use the same constant for a broadcast intent to match.
     */
    public static final String message = "com.cn.umi.action.message";
    public static final String todomessage = "com.cn.umi.action.todomessage";
    public static final String payorder = "com.cn.umi.action.payorder";
    public static final String sharelistener = "com.cn.umi.action.sharelistener";

    /**
     * Four distinct ids, 1000 to 1003, so each kind of notification can be posted, replaced or
     * cancelled on its own.
     */
    public static final int notification_id = 1000;
    public static final int notification_id_ss = 1001;
    public static final int notification_id_zx = 1002;
    public static final int notification_id_gr = 1003;

    /** True while the XMPP connection is logged in. */
    public static boolean isLogin = false;
}
