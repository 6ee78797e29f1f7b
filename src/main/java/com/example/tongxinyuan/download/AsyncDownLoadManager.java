/*
 * Streams the URL into filePath + fileName in 8 KB chunks, counting the bytes written against
 * Content-Length. Progress is published only when the whole-number percent changes, so the
 * listener gets at most about 101 updates. doInBackground returns null on success or an error text
 * otherwise. onPostExecute turns that result into onFinshDownLoad or onError.
 */
package com.example.tongxinyuan.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one WebResource on a worker thread and reports the percent done, the end or the error
 * to its listener on the main thread.
 */
public class AsyncDownLoadManager extends AsyncTask<Void, Integer, String> {

	public interface OnDownLoadListener {
		void onUpdataDownLoadProgross(WebResource resource, int progross);

		void onFinshDownLoad(WebResource resource);

		void onError(String message);
	}

	private final WebResource resource;
	private final OnDownLoadListener listener;

	public AsyncDownLoadManager(WebResource resource, OnDownLoadListener listener) {
		this.resource = resource;
		this.listener = listener;
	}

	/** Returns null when the whole file arrived, else what went wrong. */
	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(resource.url).openConnection();
			// Each limit is 20 s, for connecting and for every read, so a stalled server ends in
			// an exception that is reported through onError.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "下载失败: " + conn.getResponseCode();
			}
			// getContentLength gives -1 when the server sends no length. The percent then stays 0
			// and the completeness check is skipped.
			long total = conn.getContentLength();
			// Creates the folder if it is missing. The result is not checked, so a failure only
			// shows when the output stream is opened.
			new File(resource.filePath).mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(resource.filePath + resource.fileName);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int last = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// E.g. 4,096,000 of 8,192,000 bytes gives 50. Long arithmetic keeps done * 100
					// from overflowing on large files.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != last) {
						last = percent;
						publishProgress(percent);
					}
				}
				// A stream that ends early returns an error instead of null; the partial file
				// stays on disk.
				if (total > 0 && done != total) {
					return "下载不完整";
				}
			} finally {
				out.close();
				in.close();
			}
			return null;
		} catch (Exception e) {
			return "下载失败: " + e.getMessage();
		} finally {
			// Runs on every path, including the early error returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the main thread with the value passed to publishProgress.
		listener.onUpdataDownLoadProgross(resource, values[0]);
	}

	@Override
	protected void onPostExecute(String error) {
		if (error == null) {
			listener.onFinshDownLoad(resource);
		} else {
			listener.onError(error);
		}
	}
}
