/*
 * Picks one video source from the launch intent and hands it to a VideoView with playback
 * controls, then starts playing at once.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cn.umi.R;
import com.example.tongxinyuan.application.Constants;

import org.json.JSONObject;

import java.io.File;

/**
 * Plays a video: the local file "vedioPath" when it is there, else "info": a path or URL, or a
 * chat message's JSON (fromUser, messageId), whose video lies beside its thumbnail
 * (Constants.vedioPicPath/fromUser/messageId.jpg) under vedio/.
 */
public class ChatVedioPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vedio_play);
		String path = getIntent().getStringExtra("vedioPath");
		// A missing extra, or a path that is not an existing file, falls through to "info".
		if (path == null || !new File(path).isFile()) {
			path = getIntent().getStringExtra("info");
			try {
				// A plain string makes the JSONObject constructor throw, so path keeps the raw
				// value; {"fromUser":"u1","messageId":"m9"} becomes imageGrowPath +
				// "vedio/u1/m9.mp4".
				JSONObject info = new JSONObject(path);
				path = Constants.imageGrowPath + "vedio/" + info.getString("fromUser") + "/"
						+ info.getString("messageId") + ".mp4";
			} catch (Exception e) {
				// a path or URL
			}
		}
		VideoView vv_vedio = (VideoView) findViewById(R.id.vv_vedio);
		vv_vedio.setMediaController(new MediaController(this));
		vv_vedio.setVideoPath(path);
		vv_vedio.start();
	}
}
