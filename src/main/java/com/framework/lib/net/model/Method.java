/*
 * String constants for HTTP method names.
 */
package com.framework.lib.net.model;

public interface Method {
    String GET = "GET";
    String POST = "POST";
    String HEAD = "HEAD";
    String DELETE = "DELETE";
    String PUT = "PUT";
    String PATCH = "PATCH";

}
