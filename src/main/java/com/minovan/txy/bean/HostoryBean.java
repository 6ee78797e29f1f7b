/*
 * Holds a history row's name, text, time and type as strings with plain accessors; the text lives
 * in the field named context.
 */
package com.minovan.txy.bean;

import java.io.Serializable;

/** One row of a conversation's history page. */
public class HostoryBean implements Serializable {

	/**
	 * Fixed so that serialized rows read back after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String context;
	private String time;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
