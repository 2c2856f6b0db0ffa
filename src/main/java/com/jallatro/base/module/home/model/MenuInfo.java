/*
 * Serializable menu node filled from the menu table, holding child nodes, display flags and a
 * comma-separated path of ancestor ids.
 */
package com.jallatro.base.module.home.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public int menuId;
    public int parentMenuId;
    public String name;
    public String icon;
    public int linkType;
    public String url;
    public String callUrl;//后台跳转链接
    public int orderNo;
    public String selectedIcon;
    public Object data;
    public ArrayList<MenuInfo> childrens;
    public String resCode;
    public String menuTreeIds;//a,b,c
    /**
     * 是否需要手动添加红点
     */
    public boolean isAddNew;

    /**
     * iconResId and redDotCount, like isAddNew and data, are neither written nor read by
     * MenuDbAdapter, so they are in-memory only and reset on each load.
     */
    public int iconResId;

    public int redDotCount;
}
