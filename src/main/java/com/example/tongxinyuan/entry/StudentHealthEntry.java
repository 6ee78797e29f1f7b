/*
 * Getter-only holder filled by field name. Height, weight and temperature are kept as text and
 * must be parsed before any comparison. An IS_ flag is tested as a string, e.g.
 * "0".equals(getIS_COLD()) means no.
 */
package com.example.tongxinyuan.entry;

import java.io.Serializable;

/** One health check of a child (the growth archive's rows): "0" in the IS_ fields means no. */
public class StudentHealthEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String CURRENT_DAY;
	private String HEIGHT;
	private String WEIGHT;
	private String TEMPERATURE;
	private String IS_ANOREXIA;
	private String IS_COLD;
	private String IS_ALLERGY;

	public String getCURRENT_DAY() {
		return CURRENT_DAY;
	}

	public String getHEIGHT() {
		return HEIGHT;
	}

	public String getWEIGHT() {
		return WEIGHT;
	}

	public String getTEMPERATURE() {
		return TEMPERATURE;
	}

	public String getIS_ANOREXIA() {
		return IS_ANOREXIA;
	}

	public String getIS_COLD() {
		return IS_COLD;
	}

	public String getIS_ALLERGY() {
		return IS_ALLERGY;
	}
}
