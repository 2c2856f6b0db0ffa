/*
 * Serializable title entry with id, name, a count kept as text, and a selection flag.
 */
package com.jallatro.order.module.warehouse.model;

import java.io.Serializable;

public class TitleInfo implements Serializable {
    public String id;
    public String name;          //名称
    public String count;         //数量
    public boolean isSelect;
}
