/*
 * Serializable, so it can travel in an Intent or Bundle extra; it wraps a single path string.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

/** The local path of one chat picture. */
public class ChatPictureBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String picturePathString;

	public String getPicturePathString() {
		return picturePathString;
	}

	public void setPicturePathString(String picturePathString) {
		this.picturePathString = picturePathString;
	}
}
