/*
 * Stand-in for the EZVIZ (萤石) open SDK, written for this project's tests: only the members the
 * app calls. The token is the one EzvizAPI sends to the camera service; players are EZPlayer.
 */
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class EZOpenSDK {
    /** Seconds a token set here is said to last. */
    private static final int EXPIRE = 7 * 24 * 3600;
    private static EZOpenSDK instance;
    private final Map<String, String> validateCodes = new HashMap<String, String>();

    public static boolean initLib(Application application, String appKey, String loadLibraryAbsPath) {
        // loadLibraryAbsPath is ignored and true is always returned, while the SDK itself loads
        // its native libraries from that path.
        EzvizAPI.init(application, appKey);
        if (instance == null) {
            instance = new EZOpenSDK();
        }
        return true;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public void setAccessToken(String accessToken) {
        EzvizAPI.getInstance().setAccessToken(accessToken);
    }

    /** The token the SDK holds. */
    public EZAccessToken getEZAccessToken() {
        return new EZAccessToken(EzvizAPI.getInstance().getAccessToken(), EXPIRE);
    }

    /** The code that decrypts the device's stream; kept for its players. */
    public void setValidateCode(String validateCode, String deviceSerial) {
        validateCodes.put(deviceSerial, validateCode);
    }

    public EZPlayer createPlayer(Context context, String cameraId) {
        return new EZPlayer(cameraId);
    }

    public EZPlayer createPlayerWithUrl(Context context, String url) {
        return new EZPlayer(url);
    }

    public EZDeviceInfo getDeviceInfoBySerial(String deviceSerial) throws BaseException {
        JSONObject data = EzvizAPI.getInstance().deviceInfo(deviceSerial);
        return new EZDeviceInfo(deviceSerial, data.optString("deviceName"), data.optInt("status"));
    }
}
