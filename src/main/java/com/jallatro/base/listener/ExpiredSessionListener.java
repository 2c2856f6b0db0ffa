/*
 * No-argument callback that can be held in SegiListenerManager's shared list.
 */
package com.jallatro.base.listener;

/**
* 过期时回调接口
*/
public interface ExpiredSessionListener extends BaseSegiListener{
    void expiredSessionCallBack();
}
