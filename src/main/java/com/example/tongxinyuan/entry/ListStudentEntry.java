/*
 * Getter-only Gson root. selectStuByTeaOrg is null, not empty, when the response lacks that key,
 * and returnCode is kept as text.
 */
package com.example.tongxinyuan.entry;

import java.util.List;

/** The Gson root of txyTeacherInfo/selectStuByTeaOrgService: a class's students. */
public class ListStudentEntry {

	private String returnCode;
	private List<StudentEntry> selectStuByTeaOrg;

	public String getReturnCode() {
		return returnCode;
	}

	public List<StudentEntry> getSelectStuByTeaOrg() {
		return selectStuByTeaOrg;
	}
}
