/*
 * Carries a Huawei push on/off state as a single boolean.
 */
package com.branoro.push.events;

public class HuaweiPushStateEvent {
  private boolean pushState;

  public HuaweiPushStateEvent(boolean pushState) {
    this.pushState = pushState;
  }

  public boolean isPushState() {
    return pushState;
  }
}
