/*
 * A single-method callback that receives a NotiyUiInfo describing the unread state to show.
 */
package com.jallatro.base.thridparty.notice.reddot;

/**
 * 未读通知刷新监听
 * 所有页面的状态改变监听请继承该接口
 */
public interface RedDotObserver {
    void onUpdate(NotiyUiInfo notiyUiInfo);
}
