/*
 * Stand-in for the EZVIZ (萤石) open SDK, written for this project's tests: the SDK's error,
 * carrying the camera service's error code.
 */
package com.videogo.exception;

public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
