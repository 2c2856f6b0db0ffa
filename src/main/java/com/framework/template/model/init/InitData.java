/*
 * Empty marker type shared by every kind of field initialization data.
 */
package com.framework.template.model.init;

public interface InitData {
}
