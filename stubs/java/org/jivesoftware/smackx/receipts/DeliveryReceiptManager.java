/*
 * Stand-in for org.jivesoftware.smackx.receipts.DeliveryReceiptManager of the app maker's own
 * Smack build (Smack 3.2.1 has no XEP-0184), over Smack 3.2.1: asks for a receipt on an outgoing
 * message, parses incoming receipts into DeliveryReceipt, and answers every received message that
 * asks for a receipt with one (a plain message carrying <received id=its packet id/>).
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceiptManager implements PacketListener {
    private static final String REQUEST = "request";

    static {
        ProviderManager.getInstance().addExtensionProvider(DeliveryReceipt.ELEMENT,
                DeliveryReceipt.NAMESPACE, new PacketExtensionProvider() {
                    public PacketExtension parseExtension(XmlPullParser parser) {
                        return new DeliveryReceipt(parser.getAttributeValue("", "id"));
                    }
                });
    }

    private final Connection connection;

    private DeliveryReceiptManager(Connection connection) {
        this.connection = connection;
        connection.addPacketListener(this,
                new PacketExtensionFilter(REQUEST, DeliveryReceipt.NAMESPACE));
    }

    /** Makes the connection answer receipt requests. */
    public static DeliveryReceiptManager getInstanceFor(Connection connection) {
        return new DeliveryReceiptManager(connection);
    }

    /** Asks the receiver of this message for a delivery receipt. */
    public static void addDeliveryReceiptRequest(Message message) {
        message.addExtension(new DefaultPacketExtension(REQUEST, DeliveryReceipt.NAMESPACE));
    }

    public void processPacket(Packet packet) {
        Message receipt = new Message(packet.getFrom());
        receipt.addExtension(new DeliveryReceipt(packet.getPacketID()));
        connection.sendPacket(receipt);
    }
}
