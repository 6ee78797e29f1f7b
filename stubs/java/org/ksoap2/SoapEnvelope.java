/*
 * Stand-in for ksoap2-android's SoapEnvelope (the library is not served by any registry here):
 * only what the app uses. Written for this project, not taken from ksoap2.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

/** A SOAP envelope: the body to send, its header elements, and the body that came back. */
public class SoapEnvelope {
    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    public Object bodyOut;
    public Element[] headerOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
