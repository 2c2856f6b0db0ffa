package com.jallatro.order.module.apply.model;

public class ResourceInstInfo {
    /**
     * resInstId 资源id
     * resInstName 名称
     * resDesc 描述
     * picPath 图片地址
     */
    public int resInstId;
    public String resInstName;
    public String resDesc;
    public String picPath;
}
