/*
 * Sets up the inherited camera capture flow to record video into an .mp4 file.
 */
package com.minovan.txy.activity;

import android.provider.MediaStore;

import com.example.tongxinyuan.application.Constants;

import java.io.File;

/**
 * Records a short video with the phone's camera app into Constants.recordvedio_root_path and
 * returns its path as "path" (RESULT_OK).
 */
public class VedioRecordingActivity extends CameraActivity {
	{
		// Runs on each construction, so every instance names its file by the current milliseconds.
		action = MediaStore.ACTION_VIDEO_CAPTURE;
		key = "path";
		file = new File(Constants.recordvedio_root_path + System.currentTimeMillis() + ".mp4");
	}
}
