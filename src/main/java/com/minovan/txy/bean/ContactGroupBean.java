/*
 * Holds a group's name, a membership flag, its people and a pick flag; EXITS has a setter but no
 * getter here.
 */
package com.minovan.txy.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** One group of the address book with its people (the logged-in user left out). */
public class ContactGroupBean implements Serializable {

	/**
	 * Fixed so that serialized groups read back after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String GROUPNAME;
	/** True when the logged-in user belongs to this group. */
	private boolean EXITS;
	/**
	 * Null until setContactBeanList is called, and the getter hands back that same list, not a
	 * copy.
	 */
	private ArrayList<ContactBean> contactBeanList;
	/** The whole group picked for a new group (ExGroupAddContactAdapter). */
	private boolean ISCHECK;

	public String getGROUPNAME() {
		return GROUPNAME;
	}

	public void setGROUPNAME(String GROUPNAME) {
		this.GROUPNAME = GROUPNAME;
	}

	public void setEXITS(boolean EXITS) {
		this.EXITS = EXITS;
	}

	public ArrayList<ContactBean> getContactBeanList() {
		return contactBeanList;
	}

	public void setContactBeanList(ArrayList<ContactBean> contactBeanList) {
		this.contactBeanList = contactBeanList;
	}

	public boolean isISCHECK() {
		return ISCHECK;
	}

	public void setISCHECK(boolean ISCHECK) {
		this.ISCHECK = ISCHECK;
	}
}
