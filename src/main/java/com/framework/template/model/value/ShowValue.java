/*
 * Display contract: showContent returns the text shown for an attribute value.
 */
package com.framework.template.model.value;

/**
 *    描述 ：普通用于显示value接口
 */
public interface ShowValue {
    public String showContent();
}
