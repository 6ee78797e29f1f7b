/*
 * Public fields, set directly; isRecive starts false.
 */
package com.example.tongxinyuan.entry;

/** A sent message still waiting for its delivery receipt (T_CHAT desc7 "0"). */
public class ReciveMessage {

	public String messageId;
	public String sendTime;
	public boolean isRecive;
}
