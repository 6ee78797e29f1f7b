package com.minovan.txy.floatwindow;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The screen size in pixels, read from an activity, for placing the floating window. */
public class ScreenUtils {
	public static int screenWidth;
	public static int screenHeight;

	public static void initScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
