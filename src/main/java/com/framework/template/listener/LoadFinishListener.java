/*
 * Callback through which a finished template load reports whether it succeeded and hands over the
 * loaded field model.
 */
package com.framework.template.listener;

import com.framework.template.model.TemplateViewInfo;

public interface LoadFinishListener extends TemplateListener {
    void loadFinishCallBackToAct(boolean isSuccess, TemplateViewInfo templateViewInfo);
}
