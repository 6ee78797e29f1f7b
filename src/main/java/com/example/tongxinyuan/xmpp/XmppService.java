/*
 * Static chat-server helpers. getVCard reads one vCard field of a user. sendChatMessage sends a
 * chat message on the shared XmppConnection with a receipt request.
 */
package com.example.tongxinyuan.xmpp;

import android.content.Context;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/** Chat-server calls of the login and the chat. */
public class XmppService {

	/** The "nodis" field of the user's vCard, or null when it has none. */
	public static String getVCard(XMPPConnection connection, String jid) throws XMPPException {
		VCard vCard = new VCard();
		// load fetches over the network from the server and throws XMPPException on failure.
		vCard.load(connection, jid);
		return vCard.getField("nodis");
	}

	/**
	 * Sends body as a chat message to toJid over the logged-in connection, with messageId as its
	 * packet id and a delivery-receipt request, so that the receipt can be matched to the row.
	 */
	public static void sendChatMessage(String toJid, String body, String messageId,
			Context context) throws XMPPException {
		Message message = new Message(toJid, Message.Type.chat);
		// The caller's id becomes the packet id, so the delivery receipt carries the same id back.
		message.setPacketID(messageId);
		message.setBody(body);
		DeliveryReceiptManager.addDeliveryReceiptRequest(message);
		// Goes through the shared connection. If it was closed, getConnection returns a new
		// unconnected one, so sending needs a logged-in connection.
		XmppConnection.getConnection().sendPacket(message);
	}
}
