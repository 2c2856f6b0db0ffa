/*
 * Failure for 400 to 599 HTTP replies other than 401 and 403, message only.
 */
package com.framework.lib.net.exception;

public class HttpBusyServiceException extends HttpRequestFailException {

    public HttpBusyServiceException(String detailMessage) {
        super(detailMessage);
    }
}
