/*
 * Reports HTTP success with body and method, or failure with error text and cause.
 */
package com.raltero.open.door.interfaces;

public interface HttpResponseListener {

    void onSuccess(String url, String response, String method);

    void onFail(String url, String error, Throwable e);
}
