/*
 * Chooses where the downloaded APK is saved and starts an AsyncDownLoadManager for it. It returns
 * the running task so the caller can keep a reference to it.
 */
package com.example.tongxinyuan.download;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Downloads a new version of the app (the APK at url) into the app's download folder, under the
 * URL's file name (else appName.apk). The caller shows the progress; iconRes and type ("2" = APK)
 * are taken as given.
 */
public class ApkDownloader {

	private final Context context;
	private final String url;
	private final String appName;

	public ApkDownloader(Context context, String url, int iconRes, String appName, String type) {
		this.context = context;
		this.url = url;
		this.appName = appName;
	}

	public AsyncDownLoadManager downLoadApp(AsyncDownLoadManager.OnDownLoadListener listener) {
		// Uses the app's external download folder when external storage is available.
		// getExternalFilesDir returns null otherwise, so the download falls back to internal
		// storage.
		File dir = context.getExternalFilesDir("download");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		// The file name is the URL's last path segment, e.g. ".../app/new.apk" gives "new.apk". A
		// URL with no path segment yields null, and appName + ".apk" is used instead.
		String name = Uri.parse(url).getLastPathSegment();
		WebResource resource = new WebResource(url, dir.getPath() + File.separator,
				name != null ? name : appName + ".apk");
		AsyncDownLoadManager manager = new AsyncDownLoadManager(resource, listener);
		// AsyncTask.execute must be called on the main thread.
		manager.execute();
		return manager;
	}
}
