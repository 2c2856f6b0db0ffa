/*
 * Failure chosen for an HTTP 401 or 403 reply, carrying only a message.
 */
package com.framework.lib.net.exception;

public class HttpAuthorizationFailException extends HttpRequestFailException {

    public HttpAuthorizationFailException(String detailMessage) {
        super(detailMessage);
    }
}
