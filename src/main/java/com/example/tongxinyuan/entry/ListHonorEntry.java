/*
 * Getter-only Gson root. selectHonor is null, not empty, when the response lacks that key, and
 * returnCode is kept as text.
 */
package com.example.tongxinyuan.entry;

import java.util.List;

/** The Gson root of txyTeacherInfo/selectHonorService: a class's children and today's rating. */
public class ListHonorEntry {
	private String returnCode;
	private List<StudentEntry> selectHonor;

	public String getReturnCode() {
		return returnCode;
	}

	public List<StudentEntry> getSelectHonor() {
		return selectHonor;
	}
}
