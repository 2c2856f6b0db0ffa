/*
 * Contract for widget values that turn themselves into the string submitted as an attribute value.
 */
package com.framework.template.model.value;

public interface AttrValue {
    String toJsonStr();
}
