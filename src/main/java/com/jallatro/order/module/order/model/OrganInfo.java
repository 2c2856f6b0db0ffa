/*
 * Tree node for an organization: children nests nodes of the same type, next to a child count and
 * a checked flag.
 */
package com.jallatro.order.module.order.model;

import java.util.List;

/**
 * 机构信息
 */

public class OrganInfo {
    public String organCode;
    public String organId;
    public String organName;
    public String orgType;
    public List<OrganInfo> children;
    public int childCount;
    public boolean isChecked;

}
