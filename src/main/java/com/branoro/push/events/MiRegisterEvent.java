/*
 * Carries the outcome of a Xiaomi push registration: a success flag fixed at construction and a
 * resId that setResId can replace.
 */
package com.branoro.push.events;

public class MiRegisterEvent {

  private boolean success;
  private String resId;

  public MiRegisterEvent(boolean success, String resId) {
    this.success = success;
    this.resId = resId;
  }

  public boolean isSuccess() {
    return success;
  }

  public String getResId() {
    return resId;
  }

  public void setResId(String resId) {
    this.resId = resId;
  }
}
