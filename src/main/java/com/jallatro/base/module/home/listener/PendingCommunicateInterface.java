/*
 * Callback through which the pending and plan pages report whether a sync task exists.
 */
package com.jallatro.base.module.home.listener;

/**
 * 功能：待办和计划页面的接口
 */
public interface PendingCommunicateInterface {
    void notifySync(boolean hasSyncTask);
}
