/*
 * Generic callback with one method that receives a typed result.
 */
package com.branoro.im.sdk.network;

/**
 * Description:建立connect后的回调 IMCallBack.
 */
public interface IMCallBack<T> {

    public void callback(final T params);
}
