/*
 * Serializable holder read through getters. MIMETYPE is the only value with a setter, so it is the
 * one field a caller can set or change after the object has been filled.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

/** A notice's attachment as selectAttachments lists it (TABLE_ID = the notice's CUID). */
public class FileResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String TABLE_ID;
	private String FILE_NAME;
	private String FILE_PATH;// 相对 Constants.PicturePath
	private String MIMETYPE;

	public String getTABLE_ID() {
		return TABLE_ID;
	}

	public String getFILE_NAME() {
		return FILE_NAME;
	}

	public String getFILE_PATH() {
		return FILE_PATH;
	}

	public String getMIMETYPE() {
		return MIMETYPE;
	}

	public void setMIMETYPE(String MIMETYPE) {
		this.MIMETYPE = MIMETYPE;
	}
}
