/*
 * Stand-in for org.jivesoftware.smackx.receipts.DeliveryReceipt of the app maker's own Smack
 * build (Smack 3.2.1 has no XEP-0184): the <received xmlns='urn:xmpp:receipts' id='...'/>
 * extension that tells the sender a message arrived. DeliveryReceiptManager registers its parser.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;

public class DeliveryReceipt implements PacketExtension {
    public static final String NAMESPACE = "urn:xmpp:receipts";
    public static final String ELEMENT = "received";

    private final String id;

    public DeliveryReceipt(String id) {
        this.id = id;
    }

    /** The packet id of the message that arrived. */
    public String getId() {
        return id;
    }

    public String getElementName() {
        return ELEMENT;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public String toXML() {
        return "<" + ELEMENT + " xmlns='" + NAMESPACE + "' id='" + id + "'/>";
    }
}
