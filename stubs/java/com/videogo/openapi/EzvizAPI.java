/*
 * Stand-in for the EZVIZ (萤石) open SDK, written for this project's tests: only the members the
 * app calls. It is a client of the camera service at the server set by setServerUrl
 * (Constants.API_URL, which stubs/hosts points at stubs/backend.py): form posts carrying the
 * access token, answered with {"code": "200", "data": {...}} or an error code.
 */
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.resp.CameraInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class EzvizAPI {
    private static EzvizAPI instance;
    private String apiUrl = "";
    private String accessToken = "";

    public static void init(Application application, String appKey) {
        if (instance == null) {
            instance = new EzvizAPI();
        }
    }

    public static EzvizAPI getInstance() {
        return instance;
    }

    public void setServerUrl(String apiUrl, String webUrl) {
        this.apiUrl = apiUrl;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    String getAccessToken() {
        return accessToken;
    }

    /** The camera of a device (its channel channelNo) with its online status, from the service. */
    public CameraInfo getCameraInfo(int channelNo, String deviceSerial) throws BaseException {
        JSONObject data = deviceInfo(deviceSerial);
        CameraInfo info = new CameraInfo();
        info.setCameraId(deviceSerial);
        info.setDeviceSerial(deviceSerial);
        info.setCameraName(data.optString("deviceName"));
        info.setStatus(data.optInt("status"));
        return info;
    }

    JSONObject deviceInfo(String deviceSerial) throws BaseException {
        return post("/api/lapp/device/info", "deviceSerial=" + encode(deviceSerial));
    }

    private JSONObject post(String path, String form) throws BaseException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write((form + "&accessToken=" + encode(accessToken)).getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            if (!"200".equals(reply.optString("code"))) {
                throw new BaseException(reply.optString("msg"), reply.optInt("code"));
            }
            return reply.getJSONObject("data");
        } catch (BaseException e) {
            throw e;
        } catch (Exception e) {
            throw new BaseException(String.valueOf(e), 99999);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
