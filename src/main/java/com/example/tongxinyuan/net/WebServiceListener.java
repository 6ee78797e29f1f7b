/*
 * Hands a background call's result, typed as T, back to the caller.
 */
package com.example.tongxinyuan.net;

/** Callback for a background call that yields a typed result. */
public interface WebServiceListener<T> {

    void onComplete(T result);
}
