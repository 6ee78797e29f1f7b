/*
 * Two strings with plain accessors; IconAdapter shows NAME and builds the head-icon address from
 * USERNAME.
 */
package com.minovan.txy.bean;

/** A user shown by name and head icon (e.g. who has not read a notice). */
public class IconBean {

	private String NAME;
	private String USERNAME;// 账号, 头像按它取

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String NAME) {
		this.NAME = NAME;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String USERNAME) {
		this.USERNAME = USERNAME;
	}
}
