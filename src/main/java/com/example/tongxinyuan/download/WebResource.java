/*
 * AsyncDownLoadManager reads these public, mutable fields directly and joins filePath and fileName
 * without adding a separator.
 */
package com.example.tongxinyuan.download;

/** A file being downloaded: filePath (the folder, ending with a separator) + fileName. */
public class WebResource {

	public String url;
	public String filePath;
	public String fileName;

	public WebResource(String url, String filePath, String fileName) {
		this.url = url;
		this.filePath = filePath;
		this.fileName = fileName;
	}
}
