package com.wellebex.obmbaidu.exception;

/** A failed face API request; the message tells why. */
public class FaceException extends Exception {

    public FaceException(String errorMessage) {
        super(errorMessage);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
