/*
 * Describes one dynamic form field: its widget type, title, value, permissions, length limit and
 * the business ids that bind it, plus loose initData and otherData for extra setup. compareTo
 * orders fields by display group first and by sequence within a group, so sorting a list yields
 * the on-screen order.
 */
package com.framework.template.model;

import android.support.annotation.NonNull;

/**
 * 动态表单基础模型
 */
public class TemplateViewInfo implements Comparable<TemplateViewInfo> {

    public int seq;
    public String widgetType;
    public String title;
    public Object attrValue;
    public String markedWords;//可以理解为小标题
    public int disGroupId;
    public int attrValueType;

    public String expressCode;
    public boolean readable;
    public boolean writable;
    public boolean required;

    public int requestCode;

    //绑定业务id
    public String attrInstId;
    public String attrCode;

    //拓展字段
    //0未设置初始化数据,绑定在Adapter只负责初始化数据。不可序列化。比如单选框:需要全部的数据。
    public Object initData;
    //1比如一些范围值
    public Object otherData;

    //限制字符长度
    public int contentLengthLimit;

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Leaves disGroupId, requestCode, the binding ids, initData, otherData and contentLengthLimit
     * at their defaults; set them afterwards if needed.
     */
    public TemplateViewInfo(int seq, String widgetType, String title, String attrValue, String markedWords, int attrValueType,
                            boolean readable, boolean writable, boolean required) {
        this.seq = seq;
        this.widgetType = widgetType;
        this.title = title;
        this.attrValue = attrValue;
        this.markedWords = markedWords;
        this.attrValueType = attrValueType;
        this.readable = readable;
        this.writable = writable;
        this.required = required;
    }

    public TemplateViewInfo() {
    }

    /**
     * 升序
     */
    @Override
    public int compareTo(@NonNull TemplateViewInfo another) {
        // Example: group 1 seq 5 against group 2 seq 1 gives -1, so the first sorts earlier;
        // within group 2, seq 3 against seq 1 gives 2.
        int value = this.disGroupId - another.disGroupId;
        if (value == 0) {
            value = this.seq - another.seq;
        }
        return value;
    }


}
