/*
 * Holds a list of inspection records returned by a query. The total count is kept separately from
 * the list size.
 */
package com.jallatro.task.module.quality.model;

import java.util.List;

/**
 * 巡检记录列表(返回)
 * */
public class RecordListInfo{
    public List<RecordInfo> recordInfos;
    public int totalCount;
}
