/*
 * Callback that receives the AttrValue of the option the user has just chosen.
 */
package com.framework.template.listener;

import com.framework.template.model.value.AttrValue;

public interface OnChoosedListener {
    void onChooseClick(AttrValue attrValue);
}
