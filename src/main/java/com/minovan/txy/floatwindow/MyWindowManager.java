package com.minovan.txy.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cn.umi.R;
import com.example.tongxinyuan.service.MusicService;
import com.minovan.txy.activity.SongPlayerActivity;

/**
 * The floating mini-player: a small window over other screens, left by the player when it closes
 * while music plays. It names the song MusicService plays; a tap takes it away and reopens the
 * player on that song.
 */
public class MyWindowManager {
	private static View smallWindow;

	public static boolean isWindowShowing() {
		return smallWindow != null;
	}

	public static void createSmallWindow(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.float_window_small, null);
		((TextView) view.findViewById(R.id.tv_float_song)).setText(MusicService.list
				.get(MusicService.musicIndex).get("TITLE"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSmallWindow(context);
				// With no "list" extra the player takes up MusicService's list and index.
				Intent intent = new Intent(context, SongPlayerActivity.class);
				intent.putExtra("type", MusicService.type);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// At the right edge, half way down the screen.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		params.x = ScreenUtils.screenWidth - view.getMeasuredWidth();
		params.y = ScreenUtils.screenHeight / 2;
		try {
			windowManager(context).addView(view, params);
			smallWindow = view;
		} catch (WindowManager.BadTokenException e) {
			// Drawing over other apps is not allowed (SYSTEM_ALERT_WINDOW not granted).
			e.printStackTrace();
		}
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			windowManager(context).removeView(smallWindow);
			smallWindow = null;
		}
	}

	private static WindowManager windowManager(Context context) {
		return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}
}
