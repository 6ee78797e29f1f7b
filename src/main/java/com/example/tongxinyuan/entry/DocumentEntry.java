/*
 * Gson root whose list fields are named after the service's JSON keys. The lists start empty, so a
 * response without a key leaves an empty list. A key sent with an explicit null sets the list to
 * null.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A child's archive (health checks, honors), the Gson root of txyStudentInfo/selectStudentInfoService. */
public class DocumentEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<StudentBasicInfoEntry> selectStudentBasicInfo = new ArrayList<StudentBasicInfoEntry>();
	private List<StudentHealthEntry> selectStudentHealth = new ArrayList<StudentHealthEntry>();
	private List<HonorEntry> selectStudentHonor = new ArrayList<HonorEntry>();

	public List<StudentBasicInfoEntry> getSelectStudentBasicInfo() {
		return selectStudentBasicInfo;
	}

	public List<StudentHealthEntry> getSelectStudentHealth() {
		return selectStudentHealth;
	}

	public List<HonorEntry> getSelectStudentHonor() {
		return selectStudentHonor;
	}
}
