package com.framework.view.calendar.cons;

/**
 * Selection modes; NONE accepts no date selection at all.
 */
public enum DPMode {
    SINGLE,//单日选择
    MULTIPLE, //可多选
    NONE, //不可选择
    BETWEEN,//区间选择
}
