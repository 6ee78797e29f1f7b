/*
 * Stand-in for com.myasmack.MyRoster of the app maker's own Smack build (not published): the
 * logged-in user's contact list, over Smack 3.2.1's Roster. The contacts screen gets it from
 * MyXMPPConnection.getMyRoster() and shows who is online.
 */
package com.myasmack;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;

public class MyRoster {
    private final Roster roster;

    public MyRoster(Roster roster) {
        this.roster = roster;
    }

    /** The contact's current presence (unavailable when offline or not on the list). */
    public Presence getPresence(String user) {
        return roster.getPresence(user);
    }
}
