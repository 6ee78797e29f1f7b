/*
 * Serializable base class for likes and comments. Its columns are protected so
 * SelectCommentTeacher can expose the comment fields with getters. Setters cover every column, but
 * neither class has a getter for CREATE_TIME, DES2 or REVIEW_FLAG. Those values can be stored but
 * not read back.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

/** A like of a circle post (GROWING_LOGS_CUID is the post's CUID); position is its row in the feed. */
public class SelectPraiseTeacher implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * One column per field, all strings, each null until set. DES1, PARENT_CUID and REVIEW_DETAIL
	 * are readable only through SelectCommentTeacher.
	 */
	protected String CUID, CREATE_USER_ID, CREATE_USER_NAME, GROWING_LOGS_CUID, CREATE_TIME, DES1, DES2,
			PARENT_CUID, REVIEW_DETAIL, REVIEW_FLAG;
	/**
	 * Private, unlike the columns, and a string even though it records a row, e.g. "3", so it must
	 * be parsed before being used as an index.
	 */
	private String position;

	public String getCUID() {
		return CUID;
	}

	public void setCUID(String CUID) {
		this.CUID = CUID;
	}

	public String getCREATE_USER_ID() {
		return CREATE_USER_ID;
	}

	public void setCREATE_USER_ID(String CREATE_USER_ID) {
		this.CREATE_USER_ID = CREATE_USER_ID;
	}

	public String getCREATE_USER_NAME() {
		return CREATE_USER_NAME;
	}

	public void setCREATE_USER_NAME(String CREATE_USER_NAME) {
		this.CREATE_USER_NAME = CREATE_USER_NAME;
	}

	public String getGROWING_LOGS_CUID() {
		return GROWING_LOGS_CUID;
	}

	public void setGROWING_LOGS_CUID(String GROWING_LOGS_CUID) {
		this.GROWING_LOGS_CUID = GROWING_LOGS_CUID;
	}

	public void setCREATE_TIME(String CREATE_TIME) {
		this.CREATE_TIME = CREATE_TIME;
	}

	public void setDES1(String DES1) {
		this.DES1 = DES1;
	}

	public void setDES2(String DES2) {
		this.DES2 = DES2;
	}

	public void setPARENT_CUID(String PARENT_CUID) {
		this.PARENT_CUID = PARENT_CUID;
	}

	public void setREVIEW_DETAIL(String REVIEW_DETAIL) {
		this.REVIEW_DETAIL = REVIEW_DETAIL;
	}

	public void setREVIEW_FLAG(String REVIEW_FLAG) {
		this.REVIEW_FLAG = REVIEW_FLAG;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
