package com.framework.lib.adapter.recycler.util;

/**
 * 没有 ItemViewType 或 matching
 */
public class ItemProviderException extends NullPointerException{
  /**
   * Extends NullPointerException, so handlers catching NullPointerException also catch this.
   */
  public ItemProviderException(String s) {
    super(s);
  }
}
