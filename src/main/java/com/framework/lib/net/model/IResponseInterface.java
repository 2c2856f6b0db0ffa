/*
 * Minimal read view of a response: a string code, a description and typed data.
 */
package com.framework.lib.net.model;

public interface IResponseInterface<T> {

    public String getStringResultCode();

    public String getResultDesc();

    public T getResultData();
}
