package com.minovan.txy.bean;

import java.io.Serializable;

/** A picture of a notice being composed; the grid's "add" tile is a bean with add set. */
public class PictureBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean add;
	private boolean check;
	private String picturePath;

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}
}
