/*
 * Public fields filled directly by other code; the getters only read them.
 */
package com.minovan.txy.bean;

/** The unread count of one chat-list row: a conversation, or a notice kind such as "班级通知". */
public class ChatNew {

	public String user;
	public int num;

	public String getUser() {
		return user;
	}

	public int getNum() {
		return num;
	}
}
