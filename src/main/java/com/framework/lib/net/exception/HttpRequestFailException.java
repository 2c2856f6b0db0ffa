/*
 * Checked base exception for HTTP request failures, holding only a detail message.
 */
package com.framework.lib.net.exception;

public class HttpRequestFailException extends Exception {

    public HttpRequestFailException(String detailMessage) {
        super(detailMessage);
    }
}
