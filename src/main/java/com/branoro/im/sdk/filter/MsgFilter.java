package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.model.IMMessage;

/**
 * 消息过滤器
 */
public interface MsgFilter {

    /**
     * 过滤消息的方法
     * @param msg 消息内容
     * @return true 不需要该消息，返回true可以截断消息往下传递。
     */
   public boolean filter(IMMessage msg);
}
