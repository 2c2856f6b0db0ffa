/*
 * Declares one getter per view parameter key, so code that reads widget parameters asks this
 * contract for key names instead of hard-coding them; DefaultViewParamNames returns the literal
 * names.
 */
package com.framework.template.model.param;

/**
 * 界面中的参数名字
 */

public interface ViewParamNames {
    String getAttrInstIdParamName();
    String getSeqParamName();
    String getDisGroupidParamName();
    String getAttrCodeParamName();
    String getWidgetTypeParamName();
    String getContentLengthLimitParamName();
    String getTitleParamName();
    String getMarkedWordsParamName();
    String getExpressCodeParamName();
    String getAttrValueTypeParamName();
    String getReadableParamName();
    String getWritableParamName();
    String getRequiredParamName();
    String getAttrValueParamName();
    String getInitDataParamName();

}
