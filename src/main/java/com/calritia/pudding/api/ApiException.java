package com.calritia.pudding.api;

/**
 * An error the server reported in words; BaseSubscriber shows its message as it is.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
