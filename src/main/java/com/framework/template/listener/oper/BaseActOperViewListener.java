/*
 * Contract between a form child view and its hosting Activity: the Activity pushes activity
 * results and network responses back by request code, and reads from the view its request type,
 * field model, request payload and whether files must be uploaded.
 */
package com.framework.template.listener.oper;

import com.framework.template.model.TemplateViewInfo;
import com.framework.template.model.value.AttrValue;

/**
 * 子view和Activity交互接口
 */
public interface BaseActOperViewListener {

    void callBackFromActivityResult(int requestCode, AttrValue selectInitData);
    void callBackFromNetResponse(int requestCode, AttrValue attrValue);
    /**指定是否需要上传文件
     */
    boolean shouldUploadFile();

    String getRequestType();
    TemplateViewInfo getTemplateData();
    Object getRequestData();
}
