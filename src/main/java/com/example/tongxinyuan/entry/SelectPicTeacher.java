/*
 * Serializable holder with one field per column. Setters cover every field, but only DES2,
 * FILE_NAME and FILE_PATH have getters. The other values can be stored but not read back through
 * this class.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

/** A picture or video of a circle post (TABLE_ID is the post's CUID); DES2 is its thumbnail path. */
public class SelectPicTeacher implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All twelve values are strings, FILE_SIZE and UPLOADTIME included, so sizes and times must be
	 * parsed before arithmetic or comparison.
	 */
	private String DES1, DES2, DES3, DES4, FILE_NAME, FILE_PATH, FILE_SIZE, ID, RECODE_ID, STATUS, TABLE_ID, UPLOADTIME;

	public String getDES2() {
		return DES2;
	}

	public String getFILE_NAME() {
		return FILE_NAME;
	}

	public String getFILE_PATH() {
		return FILE_PATH;
	}

	public void setDES1(String DES1) {
		this.DES1 = DES1;
	}

	public void setDES2(String DES2) {
		this.DES2 = DES2;
	}

	public void setDES3(String DES3) {
		this.DES3 = DES3;
	}

	public void setDES4(String DES4) {
		this.DES4 = DES4;
	}

	public void setFILE_NAME(String FILE_NAME) {
		this.FILE_NAME = FILE_NAME;
	}

	public void setFILE_PATH(String FILE_PATH) {
		this.FILE_PATH = FILE_PATH;
	}

	public void setFILE_SIZE(String FILE_SIZE) {
		this.FILE_SIZE = FILE_SIZE;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setRECODE_ID(String RECODE_ID) {
		this.RECODE_ID = RECODE_ID;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}

	public void setTABLE_ID(String TABLE_ID) {
		this.TABLE_ID = TABLE_ID;
	}

	public void setUPLOADTIME(String UPLOADTIME) {
		this.UPLOADTIME = UPLOADTIME;
	}
}
