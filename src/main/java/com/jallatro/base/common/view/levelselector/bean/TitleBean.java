/*
 * Plain data holder for one breadcrumb level: id, name, count and a selection flag.
 */
package com.jallatro.base.common.view.levelselector.bean;

public class TitleBean {
    public String id;
    public String name;
    public String count;
    public boolean isSelect;
}
