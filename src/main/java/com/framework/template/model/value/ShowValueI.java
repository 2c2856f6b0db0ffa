/*
 * Adds display of a resource's usage time span to ShowValue.
 */
package com.framework.template.model.value;

/**
 *    描述 ：类型I用于显示value接口
 */
public interface ShowValueI extends ShowValue {
    public String showResourceUseTime();
}
