/*
 * Holds one shared Smack connection to the chat server. It is built on first demand in
 * getConnection and discarded by closeConnection. Both methods are synchronized on the class, so
 * threads never build two connections. The connection is only configured here, so callers must
 * connect and log in before sending.
 */
package com.example.tongxinyuan.xmpp;

import com.example.tongxinyuan.application.Constants;
import com.myasmack.MyXMPPConnection;

import org.jivesoftware.smack.ConnectionConfiguration;

/**
 * The app's one connection to the chat server (Constants.openfireIp, port 5222). It is made here
 * but not connected: the login connects it.
 */
public class XmppConnection {

	private static MyXMPPConnection connection;

	public static synchronized MyXMPPConnection getConnection() {
		if (connection == null) {
			// The host doubles as the XMPP service name.
			connection = new MyXMPPConnection(new ConnectionConfiguration(
					Constants.openfireIp, 5222, Constants.openfireIp));
		}
		return connection;
	}

	/** Disconnects and drops the connection; the next getConnection makes a new one. */
	public static synchronized void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			// Cleared after disconnecting, so the next getConnection builds a fresh, not yet
			// connected instance.
			connection = null;
		}
	}
}
