package com.minovan.txy.bean;

import java.io.Serializable;

/** A school's position (WD latitude, JD longitude) and its two time spans, read at login. */
public class LongitudeLatitudeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String wd;
	private String jd;
	private String ST1;
	private String ST2;
	private String ET1;
	private String ET2;

	public void setWd(String wd) {
		this.wd = wd;
	}

	public void setJd(String jd) {
		this.jd = jd;
	}

	public void setST1(String ST1) {
		this.ST1 = ST1;
	}

	public void setST2(String ST2) {
		this.ST2 = ST2;
	}

	public void setET1(String ET1) {
		this.ET1 = ET1;
	}

	public void setET2(String ET2) {
		this.ET2 = ET2;
	}
}
