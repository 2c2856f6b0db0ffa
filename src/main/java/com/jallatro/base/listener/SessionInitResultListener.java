package com.jallatro.base.listener;

/**
* 初始化结果回调接口
*/
public interface SessionInitResultListener extends BaseSegiListener{

    void initResultCallBack(ResultCode resultCode,String msg);
}
