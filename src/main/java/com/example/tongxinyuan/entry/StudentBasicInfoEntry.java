/*
 * Serializable holder of one basic-info row. SNAME and CHILDORGNAME have getters and setters,
 * while SNUMBER and CHILDORG have setters only, so those two cannot be read back through this
 * class.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

/** A child's name, number and class, as selectStudentInfoService gives them. */
public class StudentBasicInfoEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String SNAME;
	private String SNUMBER;
	private String CHILDORG;
	private String CHILDORGNAME;

	public String getSNAME() {
		return SNAME;
	}

	public void setSNAME(String SNAME) {
		this.SNAME = SNAME;
	}

	public void setSNUMBER(String SNUMBER) {
		this.SNUMBER = SNUMBER;
	}

	public void setCHILDORG(String CHILDORG) {
		this.CHILDORG = CHILDORG;
	}

	public String getCHILDORGNAME() {
		return CHILDORGNAME;
	}

	public void setCHILDORGNAME(String CHILDORGNAME) {
		this.CHILDORGNAME = CHILDORGNAME;
	}
}
