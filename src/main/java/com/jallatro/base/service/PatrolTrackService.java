package com.jallatro.base.service;

import com.framework.router.facade.template.IProvider;

/** 巡检跟踪服务 */
public interface PatrolTrackService extends IProvider {
    /** 检查是否有计划 */
    void checkTask();
    /** 停止当前计划巡检 */
    void stopTask();
}
