/*
 * Carries the content string of a received Huawei push message.
 */
package com.branoro.push.events;

public class HuaweiPushMsgEvent {
  private String content;

  public HuaweiPushMsgEvent(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }
}
