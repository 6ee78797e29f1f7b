/*
 * Stand-in for the EZVIZ (萤石) SDK demo's full-screen player, written for this project's tests:
 * plays the camera of the "camerainfo" extra on a full-screen surface through EZPlayer; a tap
 * closes it.
 */
package com.videogo.ui.realplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.resp.CameraInfo;

public class RealAllVideoActivity extends Activity implements SurfaceHolder.Callback {
    private EZPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraInfo cameraInfo = (CameraInfo) getIntent().getSerializableExtra("camerainfo");
        SurfaceView surface = new SurfaceView(this);
        setContentView(surface);
        surface.getHolder().addCallback(this);
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        player = EZOpenSDK.getInstance().createPlayer(this, cameraInfo.getCameraId());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setSurfaceHold(holder);
        player.startRealPlay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.stopRealPlay();
    }
}
