/* Stand-in for the EZVIZ (萤石) open SDK, written for this project's tests: only getCameraId. */
package com.videogo.util;

public class Utils {
    /** The camera id a player takes; the stand-in's ids are used as they are. */
    public static String getCameraId(String cameraId) {
        return cameraId;
    }
}
