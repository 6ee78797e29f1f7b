/*
 * Carries one requested article as four strings that have getters only, so nothing in this class
 * fills them; it is Serializable with serialVersionUID fixed at 1.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

/** One article of an office-supplies request (a to-do's detail). */
public class WorkDeatilBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String OBJ_CODE;
	private String OBJ_NAME;
	private String OBJ_NUMBER;
	private String OBJ_UNIT;

	public String getOBJ_CODE() {
		return OBJ_CODE;
	}

	public String getOBJ_NAME() {
		return OBJ_NAME;
	}

	public String getOBJ_NUMBER() {
		return OBJ_NUMBER;
	}

	public String getOBJ_UNIT() {
		return OBJ_UNIT;
	}
}
