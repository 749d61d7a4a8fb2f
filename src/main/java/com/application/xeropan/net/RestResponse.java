package com.application.xeropan.net;

/**
 * Envelope of a backend answer: the payload is under "response".
 */
public class RestResponse<T> {
    private T response;

    public T getResponse() {
        return response;
    }
}
