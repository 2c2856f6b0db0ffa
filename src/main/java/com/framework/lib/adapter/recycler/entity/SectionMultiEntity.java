package com.framework.lib.adapter.recycler.entity;

import java.io.Serializable;

/**
 * 一个具体的类需要集成此类。
 * header 参数 是分组的标题，t 在 isHeader= true 时为 null。
 * T 是一个通用对象。
 */
public abstract class SectionMultiEntity<T> implements Serializable,MultiItemEntity {
  /**
   * This section is header
   */
  public boolean isHeader;
  /**
   * The title of this section
   */
  public String header;
  /**
   * The object non Section
   */
  public T t;

  /**
   * This section is header
   *
   * @param isHeader true of false
   * @param header the title of section
   */
  public SectionMultiEntity(boolean isHeader, String header) {
    // Header constructor: t is always null here, so a header row must be read through header, not
    // t.
    this.isHeader = isHeader;
    this.header = header;
    this.t = null;
  }

  /**
   * Content constructor: isHeader is false and header null, so only t carries data.
   */
  public SectionMultiEntity(T t) {
    this.isHeader = false;
    this.header = null;
    this.t = t;
  }
}
