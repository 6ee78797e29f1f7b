/*
 * Serializable holder of one GRADE row, filled and read by column-named setters and getters. All
 * values are strings, ids and type codes alike, so a code such as 1012 is compared with equals on
 * "1012", not as a number.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

/** An org (school 1010, grade 1011 or class 1012) from the GRADE table. */
public class ClassEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ORG_ID;
	private String ORG_NAME;
	private String TYPE;
	private String ORG_TYPE;

	public String getORG_ID() {
		return ORG_ID;
	}

	public void setORG_ID(String ORG_ID) {
		this.ORG_ID = ORG_ID;
	}

	public String getORG_NAME() {
		return ORG_NAME;
	}

	public void setORG_NAME(String ORG_NAME) {
		this.ORG_NAME = ORG_NAME;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String TYPE) {
		this.TYPE = TYPE;
	}

	public String getORG_TYPE() {
		return ORG_TYPE;
	}

	public void setORG_TYPE(String ORG_TYPE) {
		this.ORG_TYPE = ORG_TYPE;
	}
}
