package com.jallatro.base.thridparty.notice.reddot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 未读信息小红点管理
 * 提供注册与反注册功能
 */
public class RedDotManager {

    public static void addObserver(RedDotObserver observer) {

    }

    public static void removeObserver(RedDotObserver observer) {

    }

    public static void notifyNewNotice(NotiyUiInfo noticeInfo) {
    }

    public static void notifyLocalNotice(NotiyUiInfo notiyUiInfo) {
    }

    /**
     * Only observers added through addObserverForOrder get this call. Null entries are skipped.
     */
    public static void notifyPushNotice(NotiyUiInfo notiyUiInfo) {
        for (RedDotObserver observer : observers) {
            if (observer != null) {
                observer.onUpdate(notiyUiInfo);
            }
        }
    }

    // 订单模块的推送未读通知监听
    private static List<RedDotObserver> observers = new ArrayList<>();

    /**
     * An observer already present (by equals) is not added again, so registering twice still gives
     * one callback.
     */
    public static void addObserverForOrder(RedDotObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    /**
     * Matches by identity, not equals, and removes every matching entry.
     */
    public static void removeObserverForOrder(RedDotObserver observer) {
        synchronized (observers) {
            for (Iterator<RedDotObserver> iterator = observers.iterator(); iterator.hasNext(); ) {
                RedDotObserver tempObserver = iterator.next();
                if (tempObserver == observer) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * noticeInfo must not be null. Community changes and reloads take the local path; every other
     * type reaches the order observers.
     */
    public static void notifyNewNoticeForOrder(NotiyUiInfo noticeInfo) {
        if (RefreshNotify.CHANGE_COMMUNITY.equals(noticeInfo.serviceType) || RefreshNotify.PUSH_TYPE_RELOAD.equals(noticeInfo.serviceType)) {
            notifyLocalNotice(noticeInfo);
        } else {
            notifyPushNotice(noticeInfo);
        }
    }

}
