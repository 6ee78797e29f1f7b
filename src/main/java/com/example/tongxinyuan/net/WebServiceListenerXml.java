/*
 * Hands a SOAP call's answer back as one raw string to parse.
 */
package com.example.tongxinyuan.net;

/** Callback for a SOAP call whose answer is a JSON string (null on failure). */
public interface WebServiceListenerXml {

    void onComplete(String result);
}
