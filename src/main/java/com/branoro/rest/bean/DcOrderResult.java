package com.branoro.rest.bean;

/**
 * A pending work order or task of the property user (order/query/queryPendingOrderList).
 */
public class DcOrderResult {

    private String templateId;
    private String templateName;
    private String templateInstName;
    private String categoryId;
    private String supflag;
    private String resultCodeName;
    private String remark;
    private String contactName;
    private String contactTel;
    private String houseInfo;
    private String organName;
    private String createTime;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateInstName() {
        return templateInstName;
    }

    public void setTemplateInstName(String templateInstName) {
        this.templateInstName = templateInstName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSupflag() {
        return supflag;
    }

    public void setSupflag(String supflag) {
        this.supflag = supflag;
    }

    public String getResultCodeName() {
        return resultCodeName;
    }

    public void setResultCodeName(String resultCodeName) {
        this.resultCodeName = resultCodeName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getHouseInfo() {
        return houseInfo;
    }

    public void setHouseInfo(String houseInfo) {
        this.houseInfo = houseInfo;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
