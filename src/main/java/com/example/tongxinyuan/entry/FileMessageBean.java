/*
 * Getter-only holder filled by field name from the message JSON. Every value, including the type
 * code, is a string, so a code such as "1000" is compared as text. This class declares no field
 * for nikeName, fromUser or userID.
 */
package com.example.tongxinyuan.entry;

/**
 * The JSON of a chat message (the XMPP body, kept in T_CHAT's desc3): its id, its type code (1/2
 * text, 3/4 voice, 5 video, 1000/10000 picture, 2000 picture with a place, 30000 attachment), the
 * text or the sender's file path, the place ("map") and the voice length. It also carries
 * nikeName, fromUser (the sender's account) and userID (an attachment's size as text).
 */
public class FileMessageBean {

	private String messageId;
	private String type;
	private String info;
	private String map;
	private String timeLength;

	public String getMessageId() {
		return messageId;
	}

	public String getType() {
		return type;
	}

	public String getInfo() {
		return info;
	}

	public String getMap() {
		return map;
	}

	public String getTimeLength() {
		return timeLength;
	}
}
