package com.minovan.txy.bean;

/** The newest version on the server: its versionCode, APK address and notes, and the splash ad. */
public class LatestVersion {

	private String VERSION_ID;
	private String FILE_PATH;
	private String REMARK;
	private String ADIMG;
	private String ADURL;

	public String getVERSION_ID() {
		return VERSION_ID;
	}

	public String getFILE_PATH() {
		return FILE_PATH;
	}

	public String getREMARK() {
		return REMARK;
	}

	public String getADIMG() {
		return ADIMG;
	}

	public String getADURL() {
		return ADURL;
	}
}
