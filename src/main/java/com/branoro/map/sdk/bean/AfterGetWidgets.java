package com.branoro.map.sdk.bean;

/**
 * 回调接口，获取了widget之后调用
 */
public interface AfterGetWidgets {
    /**
     * 调用方法
     */
    void doAfter();
}
