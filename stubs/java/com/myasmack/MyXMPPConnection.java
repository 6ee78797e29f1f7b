/*
 * Stand-in for the connection of the app maker's own Smack build (not published), which added
 * getMyRoster(): a Smack 3.2.1 XMPPConnection that hands its roster out as a MyRoster and, through
 * DeliveryReceiptManager, answers the delivery-receipt requests of the messages it receives.
 */
package com.myasmack;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class MyXMPPConnection extends XMPPConnection {

    public MyXMPPConnection(ConnectionConfiguration config) {
        super(config);
        DeliveryReceiptManager.getInstanceFor(this);
    }

    /** The roster of the logged-in user (Smack waits for it to load after the login). */
    public MyRoster getMyRoster() {
        return new MyRoster(getRoster());
    }
}
