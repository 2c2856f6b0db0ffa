/*
 * Passes the shared track-service interface's check and stop calls to the static entry points of
 * the tracking service; init does nothing, so no setup order is required.
 */
package com.jallatro.order.module.patrol.service;

import android.content.Context;

import com.framework.router.facade.annotation.Route;
import com.jallatro.base.service.PatrolTrackService;

/**
 * <p>类名称：两类任务：1、轮询“需要上传轨迹的巡更任务” 2、上传轨迹的服务</p>
 */
@Route(name = "轨迹服务接口实现类", path = "/order/patrol/service/patrol_track_service")
public class PatrolTrackServiceImpl implements PatrolTrackService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void checkTask() {
        TimingTaskService.checkTask();
    }

    @Override
    public void stopTask() {
        TimingTaskService.stopTask();
    }
}
