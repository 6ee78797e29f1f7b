/*
 * Fixed at construction with no setters, so a changed row needs a new object.
 */
package com.minovan.txy.bean;

/** One download_info row: the file's size (end position), the bytes done and its URL. */
public class DownloadInfo {

	/**
	 * These are int sizes, so values range up to 2,147,483,647 bytes.
	 */
	private int endPos;
	private int compeleteSize;
	private String url;

	public DownloadInfo(int endPos, int compeleteSize, String url) {
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getUrl() {
		return url;
	}
}
