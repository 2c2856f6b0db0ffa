/*
 * Adds to FileBean the ids of instances that an offline task has completed, held as one string.
 */
package com.jallatro.task.module.quality.model;

import com.jallatro.base.common.view.levelselector.bean.FileBean;

public class LocalFileBean extends FileBean {
    //离线任务已执行的完成实例ids
    public String instIds;
}
