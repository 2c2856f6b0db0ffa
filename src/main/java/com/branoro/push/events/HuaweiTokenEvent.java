/*
 * Pairs a Huawei push token with its belongId, both fixed at construction and readable through
 * getters.
 */
package com.branoro.push.events;

public class HuaweiTokenEvent {
  private String belongId;
  private String token;

  public HuaweiTokenEvent(String belongId, String token) {
    this.belongId = belongId;
    this.token = token;
  }

  public String getBelongId() {
    return belongId;
  }

  public String getToken() {
    return token;
  }
}
