/*
 * Stand-in for the EZVIZ (萤石) open SDK's player, written for this project's tests: only the
 * members the app calls. startRealPlay asks the camera service for the device and tells the
 * handler MSG_REALPLAY_PLAY_SUCCESS (102) when it is online, MSG_REALPLAY_PLAY_FAIL (103)
 * otherwise. No picture is decoded: the surface stays as it is.
 */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.exception.BaseException;

public class EZPlayer {
    public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    public static final int MSG_REALPLAY_PLAY_FAIL = 103;

    private final String cameraId;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private volatile boolean playing;

    EZPlayer(String cameraId) {
        this.cameraId = cameraId;
    }

    public boolean setHandler(Handler handler) {
        this.handler = handler;
        return true;
    }

    public boolean setSurfaceHold(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        return true;
    }

    public boolean startRealPlay() {
        new Thread() {
            @Override
            public void run() {
                int what = MSG_REALPLAY_PLAY_FAIL;
                try {
                    if (EzvizAPI.getInstance().deviceInfo(cameraId).optInt("status") != 0) {
                        playing = true;
                        what = MSG_REALPLAY_PLAY_SUCCESS;
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                }
                if (handler != null) {
                    handler.sendEmptyMessage(what);
                }
            }
        }.start();
        return true;
    }

    public boolean stopRealPlay() {
        playing = false;
        return true;
    }

    /** A frame of the playing stream (a blank one here), or null when nothing plays. */
    public Bitmap capturePicture() {
        return playing ? Bitmap.createBitmap(320, 180, Bitmap.Config.RGB_565) : null;
    }
}
