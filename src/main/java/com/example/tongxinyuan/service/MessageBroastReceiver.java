/*
 * Receives raw XMPP packet text in the "packet" extra, parses it with an XmlPullParser and Smack's
 * PacketParserUtils, and re-broadcasts each stanza as an app Intent chosen by its type and by
 * substrings of its XML. Chat messages are either group-dissolution notices, which delete the
 * group's rows before broadcasting, or one-to-one chat forwarded as-is. Normal messages split into
 * system notices, gag notices, delivery receipts, system info and the rest. Presence stanzas
 * become a presence broadcast, and IQ results are dropped.
 */
package com.example.tongxinyuan.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.example.tongxinyuan.application.Constants;
import com.example.tongxinyuan.application.ProjectApplication;
import com.example.tongxinyuan.sqlite.DBManager;
import com.example.tongxinyuan.util.DateUtil;
import com.example.tongxinyuan.util.PrefsUtils;

import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageBroastReceiver extends BroadcastReceiver {

    private static final String TAG = "MessageBroastReceiver";

    /**
     * This is overwritten on each onReceive, and parserInfo runs synchronously afterwards, so it
     * always sends its broadcasts with the context of the current delivery.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        // This may be null, in which case parserInfo does nothing.
        String info = intent.getStringExtra("packet");

        // These are plain substring checks on the whole text, so any packet containing both "iq"
        // and type="result" anywhere is ignored, not only IQ result stanzas.
        if (info != null && info.contains("iq") && info.contains("type=\"result\"")) {

        } else {

            parserInfo(info);

        }

    }

    /**
     * Builds a fresh namespace-aware parser over the reader. On failure it prints the error and
     * returns null; parserInfo's first call on it then throws into its generic catch, so that
     * packet is dropped.
     */
    private XmlPullParser resetParser(Reader reader) {

        XmlPullParser parser = null;

        try {

            parser = XmlPullParserFactory.newInstance().newPullParser();

            // With namespaces processed, getNamespace() reports each element's real namespace,
            // which lets the Smack packet parsers attach the jabber:x:delay and urn:xmpp:receipts
            // extensions that the getExtension lookups below need.
            parser.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#process-namespaces",
                    true);

            parser.setInput(reader);

        } catch (Exception xppe) {
            xppe.printStackTrace();
        }

        return parser;

    }

    /**
     * Ignores null input; otherwise it parses the packet text and sends broadcasts per stanza,
     * printing and swallowing every exception.
     */
    @SuppressLint("SimpleDateFormat")
    private void parserInfo(String info) {

        if (info != null) {

            XmlPullParser parser = resetParser(new StringReader(info));

            try {

                int eventType = parser.getEventType();

                // Walks every parser event until the end of the document, so a packet string
                // holding several stanzas yields several broadcasts. Each message or presence
                // start tag is consumed by the Smack parser, and the loop resumes after it.
                do {

                    if (eventType == XmlPullParser.START_TAG) {

                        // getName() is non-null on a START_TAG. Only message and presence elements
                        // are handled; the loop passes over other start tags.
                        if (parser.getName().equals("message")) {

                            Message message = (Message) PacketParserUtils
                                    .parseMessage(parser);

                            if (message.getType() == Message.Type.chat) {

                                // The namespace test matches the serialized XML text, so the exact
                                // quoting that toXML() produces matters.
                                if (message.toXML().contains(
                                        "xmlns=\"zk:txy:room\"")) {// 删除群

                                    try {

                                        String subject = message.getSubject();

                                        // The database instance is looked up by the account stored
                                        // under "mAccounts".
                                        String jidCare = PrefsUtils.readPrefs(
                                                ProjectApplication
                                                        .getApplication(),
                                                "mAccounts");

                                        DBManager dbManager = DBManager
                                                .getDbInstance(
                                                        ProjectApplication
                                                                .getApplication(),
                                                        jidCare);

                                        // The subject must be JSON with a roomId string; if it is
                                        // not, the exception is caught below and neither the
                                        // deletion nor the broadcast happens.
                                        JSONObject jsob = new JSONObject(
                                                subject);

                                        String roomId = jsob.getString("roomId");

                                        // Rebuilds the group JID from the room id: roomId "123"
                                        // becomes "123@zkGroupChat." plus Constants.openfireIp,
                                        // which is passed with the table name T_CHAT.
                                        dbManager.deleGroupType(roomId
                                                        + "@zkGroupChat."
                                                        + Constants.openfireIp,
                                                "T_CHAT");

                                        // Listeners receive the raw subject JSON, not the parsed
                                        // roomId.
                                        Intent intentdisso = new Intent();

                                        intentdisso.setAction("android.intent.action.tongxinyuan.dissolutiongrouprec");

                                        intentdisso.putExtra("subject",
                                                subject);

                                        context.sendBroadcast(intentdisso);

                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }

                                } else {// 单聊消息

                                    String stime = "";

                                    // A jabber:x:delay extension is present when the server
                                    // redelivers a stored message. Its stamp is then used as the
                                    // send time, formatted in the device's default time zone;
                                    // otherwise the current time is used.
                                    DelayInformation delay = (DelayInformation) message
                                            .getExtension("x",
                                                    "jabber:x:delay");

                                    if (delay != null) {

                                        Date date = delay.getStamp();

                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss");

                                        stime = sdf.format(date);

                                    } else {

                                        stime = DateUtil.getCurrentTime();

                                    }

                                    String from = message.getFrom();

                                    String body = message.getBody();

                                    String packetID = message.getPacketID();

                                    String subject = message.getSubject();

                                    String to = message.getTo();

                                    Intent intent = new Intent(
                                            "connection.message.recives1");

                                    // Kept inside the app: only its own receivers get the message.
                                    intent.setPackage(context.getPackageName());

                                    intent.putExtra("from", from);

                                    intent.putExtra("body", body);

                                    intent.putExtra("packetID", packetID);

                                    intent.putExtra("subject", subject);

                                    intent.putExtra("to", to);

                                    intent.putExtra("time", stime);

                                    context.sendBroadcast(intent);

                                }

                            }

                            // This is a separate if rather than an else, but a message has only
                            // one type, so at most one of the chat and normal blocks runs.
                            if (message.getType() == Message.Type.normal) {

                                // Both substrings must appear in the XML; a notice without any
                                // "body" text falls through to the later branches.
                                if (message.toXML().contains(
                                        "notice xmlns=\"zk:system:info\"")

                                        && message.toXML().contains(
                                        "body")) {

                                    String stime = "";

                                    // The sender is replaced by a fixed display label instead of
                                    // the stanza's from address.
                                    String from = "智慧考勤";

                                    String body = message.getBody();

                                    String packetID = message.getPacketID();

                                    // DESC10 is always empty here, while the generic branch below
                                    // sends the subject under the key "subject" instead.
                                    String des10 = "";

                                    String to = message.getTo();

                                    DelayInformation delay = (DelayInformation) message
                                            .getExtension("x",
                                                    "jabber:x:delay");

                                    if (delay != null) {

                                        Date date = delay.getStamp();

                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss");

                                        stime = sdf.format(date);

                                    } else {

                                        stime = DateUtil.getCurrentTime();

                                    }

                                    Intent intent = new Intent(
                                            "connection.message.information.recives");

                                    intent.putExtra("from", from);

                                    intent.putExtra("body", body);

                                    intent.putExtra("packetID", packetID);

                                    intent.putExtra("DESC10", des10);

                                    intent.putExtra("to", to);

                                    intent.putExtra("time", stime);

                                    context.sendBroadcast(intent);

                                } else if (message.toXML().contains(
                                        "gag xmlns=\"zk:mucroom:gag\"")

                                        && message.toXML().contains(
                                        "body")) {

                                    String stime = "";

                                    String from = message.getFrom();

                                    String body = message.getBody();

                                    String packetID = message.getPacketID();

                                    String to = message.getTo();

                                    DelayInformation delay = (DelayInformation) message
                                            .getExtension("x",
                                                    "jabber:x:delay");

                                    if (delay != null) {

                                        Date date = delay.getStamp();

                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                        stime = sdf.format(date);

                                    } else {

                                        stime = DateUtil.getCurrentTime();

                                    }

                                    // Gag notices go out on their own action and carry no subject.
                                    Intent intent = new Intent("connection.message.recivesgag");

                                    intent.putExtra("from", from);

                                    intent.putExtra("body", body);

                                    intent.putExtra("packetID", packetID);

                                    intent.putExtra("to", to);

                                    intent.putExtra("time", stime);

                                    context.sendBroadcast(intent);

                                } else if (message

                                        .toXML()
                                        .contains(
                                                "received xmlns='urn:xmpp:receipts'")) {

                                    // A receipt that does not mention zk:txy:room marks the T_CHAT
                                    // rows whose MESSAGEID equals the receipt id with desc1 "1",
                                    // desc2 "0" and desc7 "1". It then broadcasts that id with the
                                    // from and to addresses.
                                    if (!message.toXML().contains(
                                            "zk:txy:room")) {// 消息回执

                                        // If the received extension is missing, dr is null and
                                        // getId() throws into the outer catch, which also ends the
                                        // loop for the rest of this packet.
                                        DeliveryReceipt dr = (DeliveryReceipt) message
                                                .getExtension("received",
                                                        "urn:xmpp:receipts");

                                        // This instance is requested with "T_CHAT" as its second
                                        // argument, unlike the account-keyed instance used in the
                                        // room branches.
                                        DBManager ds = DBManager.getDbInstance(ProjectApplication.getApplication(), "T_CHAT");

                                        ContentValues values = new ContentValues();

                                        values.put("desc1", "1");

                                        values.put("desc2", "0");

                                        values.put("desc7", "1");

                                        ds.update(values, "MESSAGEID = ? ", new String[]{dr
                                                .getId()}, "T_CHAT");

                                        Intent intent = new Intent();

                                        intent.setAction("android.intent.action.message");

                                        intent.putExtra("id", dr.getId());

                                        intent.putExtra("from", message
                                                .getFrom());

                                        intent.putExtra("to", message.getTo());

                                        context.sendBroadcast(intent);

                                    } else {

                                        // A receipt that mentions zk:txy:room is handled as a
                                        // group dissolution keyed by the sender. For example, from
                                        // "456@host/res" gives "456", so the group JID becomes
                                        // "456@zkGroupChat." plus Constants.openfireIp.
                                        String from = message.getFrom();

                                        String jidCare = PrefsUtils.readPrefs(
                                                ProjectApplication
                                                        .getApplication(),
                                                "mAccounts");

                                        DBManager dbManager = DBManager
                                                .getDbInstance(
                                                        ProjectApplication
                                                                .getApplication(),
                                                        jidCare);

                                        dbManager.deleGroupType(
                                                from.split("@")[0] + "@zkGroupChat."
                                                        + Constants.openfireIp,
                                                "T_CHAT");

                                        Intent intentdisso = new Intent();

                                        intentdisso.setAction("android.intent.action.tongxinyuan.dissolutiongroup");

                                        intentdisso.putExtra("from", from);

                                        context.sendBroadcast(intentdisso);

                                    }

                                } else {

                                    String from = message.getFrom();

                                    String body = message.getBody();

                                    String packetID = message.getPacketID();

                                    String desc10 = message.getSubject();

                                    String to = message.getTo();

                                    // The intent is built up front but sent only in the two cases
                                    // below; other normal messages produce no broadcast.
                                    Intent intent = new Intent(
                                            "connection.message.information.recives");

                                    if (message.toXML()
                                            .contains(
                                                    "<txySysInfo xmlns=\"zk:txySysInfo:info\">")) {

                                        String stime = "";

                                        DelayInformation delay = (DelayInformation) message
                                                .getExtension("x",
                                                        "jabber:x:delay");

                                        if (delay != null) {

                                            Date date = delay.getStamp();

                                            SimpleDateFormat sdf = new SimpleDateFormat(
                                                    "yyyy-MM-dd HH:mm:ss");
                                            stime = sdf.format(date);
                                        } else {

                                            stime = DateUtil.getCurrentTime();

                                        }

                                        // System info messages replace the sender with a fixed
                                        // label and keep seconds in the delayed time.
                                        from = "系统通知";

                                        intent.putExtra("from", from);

                                        intent.putExtra("body", body);

                                        intent.putExtra("packetID", packetID);

                                        intent.putExtra("subject", desc10);

                                        intent.putExtra("to", to);

                                        intent.putExtra("time", stime);

                                        context.sendBroadcast(intent);

                                    } else if (body != null && body.indexOf("PacketRejectedException") != 0) {

                                        DelayInformation delay = (DelayInformation) message
                                                .getExtension("x",
                                                        "jabber:x:delay");

                                        String stime = "";

                                        if (delay != null) {

                                            Date date = delay.getStamp();

                                            // Delayed times here have minutes only, unlike the
                                            // seconds format used in the other branches.
                                            SimpleDateFormat sdf = new SimpleDateFormat(
                                                    "yyyy-MM-dd HH:mm");

                                            stime = sdf.format(date);

                                        } else {

                                            stime = DateUtil.getCurrentTime();

                                        }

                                        intent.putExtra("from", from);

                                        intent.putExtra("body", body);

                                        intent.putExtra("packetID", packetID);

                                        intent.putExtra("subject", desc10);

                                        intent.putExtra("to", to);

                                        intent.putExtra("time", stime);

                                        context.sendBroadcast(intent);

                                    }

                                }

                            }

                        } else if (parser.getName().equals(
                                "presence")) {

                            // For presence, status is the enum name of the presence type, such as
                            // "available" or "unavailable", and it is sent with the sender's JID.
                            Presence presence = PacketParserUtils
                                    .parsePresence(parser);

                            Intent intent = new Intent();

                            intent.putExtra("userJid", presence.getFrom());

                            intent.putExtra("status",

                                    presence.getType().name());

                            intent.setAction("android.intent.action.tongxinyuan.presence");

                            context.sendBroadcast(intent);

                        }

                    }

                    eventType = parser.next();

                } while (eventType != XmlPullParser.END_DOCUMENT);

            } catch (XmlPullParserException e) {

                e.printStackTrace();

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

}
