/*
 * Issue category entry with its parent category id, plus floor and building order strings.
 */
package com.framework.template.model.init;

/**
 * 问题分类
 */

public class InitDataG implements InitData {
    public String floor;//楼层
    public String seq;//楼栋 下拉的顺序
    public String issueCategoryId;
    public String issueCategoryValue;//问题分类值
    public String parIssueCategoryId;

}
