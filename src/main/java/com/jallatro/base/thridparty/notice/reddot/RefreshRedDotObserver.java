/*
 * Adds a second callback, onLocalUpdate, to RedDotObserver so one implementer can receive both the
 * ordinary update and a local reload.
 */
package com.jallatro.base.thridparty.notice.reddot;

/**
 * 用于本地重载的监听接口
 */
public interface RefreshRedDotObserver extends RedDotObserver {
    void onLocalUpdate(NotiyUiInfo info);
}
