/*
 * Holds one address-book person as private fields. ISAPP, MOBILE, TYPE and POSITION have setters
 * only, so nothing reads them back through this class.
 */
package com.minovan.txy.bean;

import java.io.Serializable;

/** One person of the address book read at login (kept in the account's "contact" file). */
public class ContactBean implements Serializable {

	/**
	 * Fixed so that serialized copies of the contact list read back after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String ISAPP;
	private String MOBILE;
	private String NAME;
	private String OPERATOR_ID;
	private String TYPE;
	private String POSITION;
	/** Picked for a new group (ExGroupAddContactAdapter). */
	private boolean ISCHECK;

	public void setISAPP(String ISAPP) {
		this.ISAPP = ISAPP;
	}

	public void setMOBILE(String MOBILE) {
		this.MOBILE = MOBILE;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String NAME) {
		this.NAME = NAME;
	}

	/** The person's chat account: the JID is OPERATOR_ID@Constants.openfireIp. */
	public String getOPERATOR_ID() {
		return OPERATOR_ID;
	}

	public void setOPERATOR_ID(String OPERATOR_ID) {
		this.OPERATOR_ID = OPERATOR_ID;
	}

	public void setTYPE(String TYPE) {
		this.TYPE = TYPE;
	}

	public void setPOSITION(String POSITION) {
		this.POSITION = POSITION;
	}

	/**
	 * False until the group picker sets it, so a new bean starts unpicked.
	 */
	public boolean isISCHECK() {
		return ISCHECK;
	}

	public void setISCHECK(boolean ISCHECK) {
		this.ISCHECK = ISCHECK;
	}
}
