/*
 * Carries the parameters of an unread-notice request and is what RedDotObserver callbacks receive.
 * The one-argument constructor sets only serviceType and leaves serviceId and menuIds null.
 */
package com.jallatro.base.thridparty.notice.reddot;

import java.util.ArrayList;

/**
 * 未读通知请求参数
 */
public class NotiyUiInfo {
    public String serviceType;          //服务类型，该参数包含该用户所有服务类型资源Code的列表
    public String serviceId;            //资源id，该参数包含该用户所有服务资源Id
    public ArrayList<String> menuIds;   //函数id列表,该参数包含该当前页面包含的所有资源id列表

    public NotiyUiInfo() {
    }

    public NotiyUiInfo(String serviceType) {
        this.serviceType = serviceType;
    }
}
