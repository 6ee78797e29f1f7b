/*
 * Serializable holder of one CHILD row, with upper-case field names that match the table's
 * columns. Every field has a getter and a setter, and each stays null until it is set. All values,
 * ids included, are kept as strings.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

/** A child of the logged-in parent, as stored in the CHILD table. */
public class ChildEntry implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String SNAME;
	private String SNUMBER;
	private String CHILDORGNAME;
	private String CHILDORG;
	private String CUID;

	public String getSNAME() {
		return SNAME;
	}

	public void setSNAME(String SNAME) {
		this.SNAME = SNAME;
	}

	public String getSNUMBER() {
		return SNUMBER;
	}

	public void setSNUMBER(String SNUMBER) {
		this.SNUMBER = SNUMBER;
	}

	public String getCHILDORGNAME() {
		return CHILDORGNAME;
	}

	public void setCHILDORGNAME(String CHILDORGNAME) {
		this.CHILDORGNAME = CHILDORGNAME;
	}

	public String getCHILDORG() {
		return CHILDORG;
	}

	public void setCHILDORG(String CHILDORG) {
		this.CHILDORG = CHILDORG;
	}

	public String getCUID() {
		return CUID;
	}

	public void setCUID(String CUID) {
		this.CUID = CUID;
	}
}
