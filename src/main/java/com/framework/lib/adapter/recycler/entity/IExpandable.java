package com.framework.lib.adapter.recycler.entity;

import java.util.List;

/**
 * Entry that can show or hide its sub-items; getLevel tells nesting depths apart.
 */
public interface IExpandable<T> {

  /**
   * @return Whether this section is expanded or not
   */
  boolean isExpanded();

  /**
   * Change the state of the section: expand or fold
   * @param expanded
   */
  void setExpanded(boolean expanded);

  /**
   * @return The list of items contained in this section, this structure can be nested,
   * like the common expansion items
   */
  List<T> getSubItems();

  /**
   * @return Type of level
   */
  int getLevel();
}
