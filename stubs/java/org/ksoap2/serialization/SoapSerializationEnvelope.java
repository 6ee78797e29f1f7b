/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes a SoapObject body with
 * string-typed properties and reads back the first value of the response element.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The text of the response element's first child, as the transport left it in bodyIn. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        // This gives a String or null, while ksoap2 returns a SoapPrimitive or SoapObject.
        return bodyIn;
    }
}
