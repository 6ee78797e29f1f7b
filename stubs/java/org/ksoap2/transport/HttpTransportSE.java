/*
 * Stand-in for ksoap2-android's HttpTransportSE: posts the envelope as SOAP 1.1-style XML over
 * HTTP(S) and parses the answer. Written for this project, not taken from ksoap2.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = write(envelope);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // The content type is always the SOAP 1.1 one, whatever envelope.version is, while ksoap2
        // sends application/soap+xml for VER12.
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
        OutputStream out = connection.getOutputStream();
        out.write(request);
        out.close();
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        try {
            envelope.bodyIn = read(in);
        } finally {
            in.close();
            connection.disconnect();
        }
        if (status >= 400 && !(envelope.bodyIn instanceof SoapFault)) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
    }

    private byte[] write(SoapEnvelope envelope) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(bytes, "UTF-8");
        xml.setPrefix("i", SoapEnvelope.XSI);
        xml.setPrefix("d", SoapEnvelope.XSD);
        xml.setPrefix("c", SoapEnvelope.ENC);
        xml.setPrefix("v", SoapEnvelope.ENV);
        // The envelope namespace is always SOAP 1.1's ENV, while ksoap2 switches to the 2003 SOAP
        // envelope namespace for VER12.
        xml.startTag(SoapEnvelope.ENV, "Envelope");
        xml.startTag(SoapEnvelope.ENV, "Header");
        if (envelope.headerOut != null) {
            for (Element header : envelope.headerOut) {
                header.write(xml);
            }
        }
        xml.endTag(SoapEnvelope.ENV, "Header");
        xml.startTag(SoapEnvelope.ENV, "Body");
        SoapObject body = (SoapObject) envelope.bodyOut;
        xml.setPrefix("n0", body.getNamespace());
        xml.startTag(body.getNamespace(), body.getName());
        for (String[] property : body.getProperties()) {
            xml.startTag("", property[0]);
            if (property[1] == null) {
                xml.attribute(SoapEnvelope.XSI, "nil", "true");
            } else {
                xml.attribute(SoapEnvelope.XSI, "type", "d:string");
                xml.text(property[1]);
            }
            xml.endTag("", property[0]);
        }
        xml.endTag(body.getNamespace(), body.getName());
        xml.endTag(SoapEnvelope.ENV, "Body");
        xml.endTag(SoapEnvelope.ENV, "Envelope");
        xml.endDocument();
        return bytes.toByteArray();
    }

    /** The text of Body's first element's first child, or a SoapFault with its faultstring. */
    private Object read(InputStream in) throws IOException, XmlPullParserException {
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new InputStreamReader(in, "UTF-8"));
        int depth = -1;
        boolean fault = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (depth < 0) {
                if ("Body".equals(parser.getName())) {
                    depth = parser.getDepth();
                }
            } else if (parser.getDepth() == depth + 1) {
                fault = "Fault".equals(parser.getName());
            } else if (fault && "faultstring".equals(parser.getName())) {
                return new SoapFault(parser.nextText());
            } else if (!fault && parser.getDepth() == depth + 2) {
                // Only the text of the first result element is read, while ksoap2 builds a
                // SoapObject of the whole body. A result with child elements makes nextText throw
                // XmlPullParserException, and a Body with no result element gives null.
                return parser.nextText();
            }
        }
        return null;
    }
}
