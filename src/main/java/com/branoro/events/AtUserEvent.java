/*
 * Public fields with no constructor; senders assign appkey, jid and nickname directly.
 */
package com.branoro.events;

public class AtUserEvent {

    //选择群成员某人时的事件
    public String appkey;
    public String jid;
    public String nickname;
}
