/*
 * Display mode constants: 1 means read-only display and 2 means editable.
 */
package com.framework.template.model;

public interface ShowModel {
    int JUST_READ = 1;//只能显示
    int CAN_DEAL = 2;//可以操作
}
