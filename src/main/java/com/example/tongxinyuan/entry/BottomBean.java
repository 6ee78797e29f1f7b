/*
 * Plain holder filled through setters. pic holds an int resource id for the icon, and type is
 * compared as a string, not a number.
 */
package com.example.tongxinyuan.entry;

/** One cell of the chat's "+" grid: its icon, its word and its type ("2" sends as the group does). */
public class BottomBean {

	private int pic;
	private String text;
	private String type;

	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
