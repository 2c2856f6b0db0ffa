/*
 * Holds one page of check items returned by a query, with the report id and its draft or submitted
 * flag. It also keeps paging state, starting at page 1, and empty-string filters for project and
 * classification. getTitle builds the list heading.
 */
package com.jallatro.task.module.quality.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 检查项集合（返回）
 * */
public class IndexListInfo{
    public String indexReportId;
    public String isReport;//0 草稿 1提交
    public ArrayList<IndexInfo> indexInfos=new ArrayList<>();
    public int totalCount;
    public int pageNo=1;
    public String titlePrefix;
    public String proId="";//项目id查询用(过滤所有第二层列表，指定第二层为第三层列表查询前置条件)
    public String classificId="";//巡检项id查询用(指定第三层列表)

    /**
     * Joins the optional prefix with the count in parentheses. For example, prefix "A" with 12
     * items gives "A(12)", and an empty or null prefix gives "(12)".
     */
    public String getTitle(){
        StringBuilder stb=new StringBuilder();
        if(!TextUtils.isEmpty(titlePrefix)){
            stb.append(titlePrefix);
        }
        stb.append("(").append(totalCount).append(")");
        return stb.toString();
    }
}
