/*
 * Starts the camera app as soon as the activity is created, with its output aimed at a file named
 * by the creation time. When the camera returns, the activity finishes and hands back that file's
 * path. It has no screen of its own, and the caller reads the result.
 */
package com.minovan.txy.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.example.tongxinyuan.application.Constants;

import java.io.File;

/**
 * Takes a photo with the phone's camera app into Constants.temp_path and returns its path as
 * "photopath" (RESULT_OK); nothing is returned when no photo was taken.
 */
public class CameraActivity extends Activity {

	protected String action = MediaStore.ACTION_IMAGE_CAPTURE;
	protected String key = "photopath";
	/**
	 * The name is fixed when the instance is built, so one instance always writes and reports the
	 * same file; a time of 1700000000000 gives temp_path + "1700000000000.jpg".
	 */
	protected File file = new File(Constants.temp_path + System.currentTimeMillis() + ".jpg");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app cannot write into a folder that does not exist, so the parent folders are
		// made before it is launched.
		file.getParentFile().mkdirs();
		startActivityForResult(new Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture, or one that left no file, sets no result, so the caller sees
		// Android's default RESULT_CANCELED.
		if (resultCode == RESULT_OK && file.exists()) {
			setResult(RESULT_OK, new Intent().putExtra(key, file.getAbsolutePath()));
		}
		finish();
	}
}
