/*
 * Single-action callback whose doExecute may signal an expired access token by throwing.
 */
package com.branoro.map.sdk.rest;

import com.drarezo.http.error.AccessTokenExpiredException;

public interface ExecuteCallBack {
     public void doExecute() throws AccessTokenExpiredException;
}
