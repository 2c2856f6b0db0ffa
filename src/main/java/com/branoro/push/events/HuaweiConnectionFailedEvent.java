/*
 * Carries the integer error code of a failed Huawei push connection.
 */
package com.branoro.push.events;

public class HuaweiConnectionFailedEvent {
  private int errorCode;

  public HuaweiConnectionFailedEvent(int errorCode) {
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
