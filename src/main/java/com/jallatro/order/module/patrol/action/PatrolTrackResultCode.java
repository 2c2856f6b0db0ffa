package com.jallatro.order.module.patrol.action;

/**
 * Description: 巡检单轨迹上传开始子任务和结束子任务的时候，返回给巡检模块的状态码
 *
 */

public interface PatrolTrackResultCode {


    /** 开始子任务的状态码 */
    public  static final int START_TASK = 6661;

    /** 结束子任务的状态码 */
    public  static final int STOP_TASK = 6662;




}
