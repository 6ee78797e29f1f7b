/*
 * Getter-only holder of one attendance day. Its field names match the service's keys, so the
 * fields are set from outside by name; none of this class's methods change them.
 */
package com.example.tongxinyuan.entry;

/**
 * One day of a child's attendance (TxyAttence/listAttenceInfoService): the day, the health check
 * (HEALTH_SIGN "1" well, "0" watch, "-1" ill), arriving and leaving (START_SIGN / END_SIGN "1" or ""
 * on time), and CUID1 / CUID2, set when arriving / leaving was missed.
 */
public class AttenceInfoEntry {

	private String CURRENT_DAY;
	private String HEALTH_SIGN;
	private String CUID1;
	private String CUID2;
	private String START_SIGN;
	private String END_SIGN;

	public String getCURRENT_DAY() {
		return CURRENT_DAY;
	}

	public String getHEALTH_SIGN() {
		return HEALTH_SIGN;
	}

	public String getCUID1() {
		return CUID1;
	}

	public String getCUID2() {
		return CUID2;
	}

	public String getSTART_SIGN() {
		return START_SIGN;
	}

	public String getEND_SIGN() {
		return END_SIGN;
	}
}
