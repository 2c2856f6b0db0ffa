package com.branoro.im.sdk.exception;

import com.branoro.im.sdk.network.IMResponse;

/**
 * A request the server answered with success=false, or did not answer in time. The response
 * holds the error code and text.
 */
public class IMResponseException extends RuntimeException {
    private final IMResponse response;

    public IMResponseException(IMResponse response) {
        super(response.getErrorCode() + ":" + response.getErrorMsg());
        this.response = response;
    }

    public IMResponse getResponse() {
        return response;
    }
}
