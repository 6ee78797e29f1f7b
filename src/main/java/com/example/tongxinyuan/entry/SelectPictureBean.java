/*
 * Serializable holder of one grid cell: add marks the add tile and video tells a video from a
 * picture. check can be set but has no getter here. For the add tile, pathString must be parsed as
 * an int resource id rather than opened as a file.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

/**
 * A picture or video of an article being composed. The grid's "add" tile is a bean with add set
 * whose path string holds the tile's drawable id.
 */
public class SelectPictureBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean add;
	private boolean video;
	private boolean check;
	private String pathString;

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getPathString() {
		return pathString;
	}

	public void setPathString(String pathString) {
		this.pathString = pathString;
	}
}
