/*
 * Holds one template's name, ids, local alias and icon, category and pending count as plain
 * fields. The getters and setters do no checks. String fields stay null until set, and the two int
 * fields start at 0.
 */
package com.branoro.rest.bean;

/**
 * 模板
 */

public class DcTemplate {

    private String templateName; //模板名
    private String templateId; //模板id
    private String templateInstId; //模板实例id
    private String templatedifId;//区分模板URL和本地模板的id

    private String aliasName;//本地处理的模板显示别名
    private String aliasIcon;//本地处理的模板显示图标
    /**
     * categoryId and unDealWithNum are primitives, so a template whose count was never filled
     * reports 0 pending rather than null, and an unknown count cannot be told apart from zero.
     */
    private int categoryId; //模板分类id
    private int unDealWithNum;//未处理数量

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateInstId() {
        return templateInstId;
    }

    public void setTemplateInstId(String templateInstId) {
        this.templateInstId = templateInstId;
    }

    public String getTemplatedifId() {
        return templatedifId;
    }

    public void setTemplatedifId(String templatedifId) {
        this.templatedifId = templatedifId;
    }


    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getAliasIcon() {
        return aliasIcon;
    }

    public void setAliasIcon(String aliasIcon) {
        this.aliasIcon = aliasIcon;
    }

    /**
     * Returns 0 when the category was never assigned.
     */
    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Returns the stored count exactly as given. Negative values are not rejected.
     */
    public int getUnDealWithNum() {
        return unDealWithNum;
    }

    /**
     * No range check, so any int, including a negative one, is kept.
     */
    public void setUnDealWithNum(int unDealWithNum) {
        this.unDealWithNum = unDealWithNum;
    }

}
