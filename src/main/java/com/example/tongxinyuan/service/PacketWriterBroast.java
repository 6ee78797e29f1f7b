/*
 * One static method starts a thread that checks the shared connection with a ping and, whenever it
 * is not both authenticated and answering, runs the application's connect-and-login.
 */
package com.example.tongxinyuan.service;

import android.content.Context;

import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.xmpp.XmppConnection;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/** Checks the chat connection when the screen is unlocked. */
public class PacketWriterBroast {

	/**
	 * Pings the chat server (XEP-0199) off the main thread. Without an answer the connection is
	 * dropped, and in any case but a live one the user is logged in again.
	 */
	public static void startPingManager(Context context) {
		new Thread() {
			@Override
			public void run() {
				XMPPConnection connection = XmppConnection.getConnection();
				if (connection.isAuthenticated()) {
					IQ ping = new IQ() {
						@Override
						public String getChildElementXML() {
							return "<ping xmlns='urn:xmpp:ping'/>";
						}
					};
					ping.setTo(Constants.openfireIp);
					// The collector is made before sending, so a fast reply cannot arrive unseen.
					PacketCollector collector = connection
							.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
					connection.sendPacket(ping);
					// nextResult returns null when no reply comes within the reply timeout.
					boolean answered = collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout()) != null;
					// cancel removes the collector from the connection.
					collector.cancel();
					if (answered) {
						return;
					}
					connection.disconnect();
				}
				// Reached when the connection was not authenticated or the ping went unanswered.
				ProjectApplication.connectAndLogin();
			}
		}.start();
	}
}
