/*
 * Extends the shared task record with inspection fields: community, inspection type and value,
 * business names and photo rate. It also has flags for whether the task is cached and whether it
 * is selected.
 */
package com.jallatro.task.module.quality.model;

import com.jallatro.task.module.task.model.TaskInfo;

/**
 * 巡检任务单
 * */
public class InspectTaskInfo extends TaskInfo{
    public String communityName;
    public String inspectType;
    public String inspectTypeValue;
    public String bussTypeName;
    public String bussIdName;
    public boolean hasCached;
    public String photoRate;
    public boolean isSelected;
}
