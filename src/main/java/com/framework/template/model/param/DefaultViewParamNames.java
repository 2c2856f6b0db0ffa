/*
 * Supplies the fixed key strings that view parameters are stored and looked up under, one getter
 * per attribute widget property, such as instance id, sequence, widget type, length limit, read,
 * write and required flags, value and initial data. Each getter returns a constant literal, so
 * another ViewParamNames implementation can rename keys without changing the code that reads them.
 */
package com.framework.template.model.param;

/**
 * 界面中的参数名字
 */

public class DefaultViewParamNames implements ViewParamNames {


    /**
     * Each literal is the getter name with the get prefix and ParamName suffix removed and its
     * first letter lowered, e.g. getAttrInstIdParamName gives attrInstId.
     */
    @Override
    public String getAttrInstIdParamName() {
        return "attrInstId";
    }

    @Override
    public String getSeqParamName() {
        return "seq";
    }

    @Override
    public String getDisGroupidParamName() {
        return "disGroupid";
    }

    @Override
    public String getAttrCodeParamName() {
        return "attrCode";
    }

    @Override
    public String getWidgetTypeParamName() {
        return "widgetType";
    }

    @Override
    public String getContentLengthLimitParamName() {
        return "contentLengthLimit";
    }

    @Override
    public String getTitleParamName() {
        return "title";
    }

    @Override
    public String getMarkedWordsParamName() {
        return "markedWords";
    }

    @Override
    public String getExpressCodeParamName() {
        return "expressCode";
    }

    @Override
    public String getAttrValueTypeParamName() {
        return "attrValueType";
    }

    @Override
    public String getReadableParamName() {
        return "readable";
    }

    @Override
    public String getWritableParamName() {
        return "writable";
    }

    @Override
    public String getRequiredParamName() {
        return "required";
    }

    @Override
    public String getAttrValueParamName() {
        return "attrValue";
    }

    @Override
    public String getInitDataParamName() {
        return "initData";
    }
}
