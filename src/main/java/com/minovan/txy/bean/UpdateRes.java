package com.minovan.txy.bean;

import java.util.List;

/** The answer of TxyVersion/selectLastVersionService (read with Gson). */
public class UpdateRes {

	private String returnCode;
	private List<LatestVersion> selectLastVersion;

	public String getReturnCode() {
		return returnCode;
	}

	public List<LatestVersion> getSelectLastVersion() {
		return selectLastVersion;
	}
}
