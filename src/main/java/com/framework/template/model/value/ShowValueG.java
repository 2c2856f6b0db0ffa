/*
 * Adds parts-cost and total-price display text to ShowValue, as AttrValueM implements.
 */
package com.framework.template.model.value;

/**
 *    描述 ：其他用于显示value接口
 */
public interface ShowValueG extends ShowValue{
    public String showMaterielContent();
    public String showTotalPrice();
}
