/*
 * Failure used when neither a reply nor a reply body arrived.
 */
package com.framework.lib.net.exception;

public class HttpNoResponseException extends HttpRequestFailException {

    public HttpNoResponseException(String detailMessage) {
        super(detailMessage);
    }
}
