/*
 * Builds the two credentials the app sends: a kxml2 header element naming the account for SOAP
 * calls, and an encoded account-and-password key for page URLs. Both methods are static and keep
 * no state.
 */
package com.example.tongxinyuan.net;

import android.util.Base64;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** The SOAP auth header and the login key appended to web page URLs. */
public class SoapHeader {

    /** One header element: &lt;auth&gt;&lt;username&gt;account&lt;/username&gt;&lt;/auth&gt;. */
    public static Element[] getElement(String account) {
        Element auth = new Element().createElement(null, "auth");
        Element username = new Element().createElement(null, "username");
        username.addChild(Node.TEXT, account == null ? "" : account);
        auth.addChild(Node.ELEMENT, username);
        return new Element[] { auth };
    }

    /** Base64 of "acct:pwd" (no line breaks), URL-encoded; URL-decoding gives the Base64 back. */
    public static String encodeLoginKey(String acct, String pwd) throws UnsupportedEncodingException {
        String plain = acct + ":" + pwd;
        // For "a" and "b", "a:b" becomes "YTpi"; NO_WRAP keeps longer keys on one line, and the
        // URL encoding turns any "+", "/" or "=" into percent escapes.
        String base64 = Base64.encodeToString(plain.getBytes("UTF-8"), Base64.NO_WRAP);
        return URLEncoder.encode(base64, "UTF-8");
    }
}
