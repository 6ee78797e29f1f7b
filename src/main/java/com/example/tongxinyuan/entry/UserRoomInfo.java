/*
 * A plain holder for one of the user's group chat rooms, kept as four strings with bare getters
 * and setters and no checks, so each field stays null until its setter runs and any value, empty
 * or not, is taken as given.
 */
package com.example.tongxinyuan.entry;

/** A group chat room of the user, read at login. */
public class UserRoomInfo {

	/** The room id: its JID is NAME@zkGroupChat.Constants.openfireIp. */
	private String NAME;
	private String CREATEUSERJID;
	/** The room's display name. */
	private String NATURALNAME;
	/** The members' JIDs, comma-joined. */
	private String ROOM_MEMBER;

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String NAME) {
		this.NAME = NAME;
	}

	public String getCREATEUSERJID() {
		return CREATEUSERJID;
	}

	public void setCREATEUSERJID(String CREATEUSERJID) {
		this.CREATEUSERJID = CREATEUSERJID;
	}

	public String getNATURALNAME() {
		return NATURALNAME;
	}

	public void setNATURALNAME(String NATURALNAME) {
		this.NATURALNAME = NATURALNAME;
	}

	public String getROOM_MEMBER() {
		return ROOM_MEMBER;
	}

	public void setROOM_MEMBER(String ROOM_MEMBER) {
		this.ROOM_MEMBER = ROOM_MEMBER;
	}
}
