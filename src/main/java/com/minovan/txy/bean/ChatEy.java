/*
 * Holds one chat record as plain fields with getters and setters. Nothing here checks or converts
 * a value, so every field keeps exactly what the caller stored, null included. The two booleans
 * default to false. The delete marker can be reached both as a public field and through its
 * accessors, and both touch the same value.
 */
package com.minovan.txy.bean;

import java.io.Serializable;

/** One T_CHAT row (a message, a group record or a system notice) plus the chat list's in-memory flags. */
public class ChatEy implements Serializable {

	/**
	 * Fixed so that serialized copies still read back after fields are added; removing a field or
	 * changing its type can still break them.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Ten generic text slots; their meaning is set by whichever code fills them.
	 */
	private String desc1;
	private String desc2;
	private String desc3;
	private String desc4;
	private String desc5;
	private String desc6;
	private String desc7;
	private String desc8;
	private String desc9;
	private String desc10;
	private String nikeName;
	private String user;
	private String name;
	private String info;
	private String time;
	/**
	 * id, _id and messageId are three separate fields; get_id and set_id reach only _id.
	 */
	private String id;
	private String type;
	private String userId;
	private String messageId;
	/**
	 * Held as text, not a number, so callers parse it themselves.
	 */
	private String micTime;
	private String _id;
	private String fileType;
	/**
	 * Both default to false, so a newly built record is neither marked as sending nor shows its
	 * time until set.
	 */
	private boolean sending;
	private boolean timeShow;

	/** The ISDELETE column: "1" shown, "0" hidden. MainActivity reads the field directly. */
	public String delete;

	/**
	 * Reads the public field, so a direct write by other code and setDelete have the same effect.
	 */
	public String getDelete() {
		return delete;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getDesc3() {
		return desc3;
	}

	public void setDesc3(String desc3) {
		this.desc3 = desc3;
	}

	public String getDesc4() {
		return desc4;
	}

	public void setDesc4(String desc4) {
		this.desc4 = desc4;
	}

	public String getDesc5() {
		return desc5;
	}

	public void setDesc5(String desc5) {
		this.desc5 = desc5;
	}

	public String getDesc6() {
		return desc6;
	}

	public void setDesc6(String desc6) {
		this.desc6 = desc6;
	}

	public String getDesc7() {
		return desc7;
	}

	public void setDesc7(String desc7) {
		this.desc7 = desc7;
	}

	public String getDesc8() {
		return desc8;
	}

	public void setDesc8(String desc8) {
		this.desc8 = desc8;
	}

	public String getDesc9() {
		return desc9;
	}

	public void setDesc9(String desc9) {
		this.desc9 = desc9;
	}

	public String getDesc10() {
		return desc10;
	}

	public void setDesc10(String desc10) {
		this.desc10 = desc10;
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMicTime() {
		return micTime;
	}

	public void setMicTime(String micTime) {
		this.micTime = micTime;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}

	public boolean isTimeShow() {
		return timeShow;
	}

	public void setTimeShow(boolean timeShow) {
		this.timeShow = timeShow;
	}
}
