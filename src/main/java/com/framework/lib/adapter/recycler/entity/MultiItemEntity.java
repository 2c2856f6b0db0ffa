package com.framework.lib.adapter.recycler.entity;

/**
 * Multi-item entity supports
 */
public interface MultiItemEntity {
  /**
   * getItemType()
   * @return The type of the item.This item type is prepared for heterogeneous data
   */
  int getItemType();
}
