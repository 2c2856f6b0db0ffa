/*
 * Describes one person entry in an organization tree. It holds identity, department, contact and
 * status fields as plain values, plus a caller-chosen extras object of type T. As a DcOrgNode it
 * always reports isDept false and uses cn as its display name, so code that walks the tree can
 * tell it apart from department nodes without casting.
 */
package com.branoro.rest.bean;

/**
 * T leaves the shape of contactExtras open, so each caller decides what extra contact data it
 * attaches.
 */
public class DcOrgEmps<T> implements DcOrgNode {


    private String appKey;
    private String cn;
    private String departmentname;
    private String departmentnumber;
    private String deptCode;
    /**
     * Primitive int, so an entry with no value reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int displayId;
    private String employeenumber;
    private String empstatus;
    private String empstatusText;
    private String gender;
    private String mail;
    private String mobile;
    private String modifytimestamp;
    /**
     * Also a primitive int that defaults to 0 when unset.
     */
    private int positionIdx;
    private String py;
    private String sourceId;
    private String toAppKey;
    private String uid;

    /**
     * Generic payload with no checks. It stays null unless setContactExtras is called or a parser
     * fills it.
     */
    private T contactExtras;
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }

    public String getDepartmentnumber() {
        return departmentnumber;
    }

    public void setDepartmentnumber(String departmentnumber) {
        this.departmentnumber = departmentnumber;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    /**
     * Returns 0 for an entry whose displayId was never set.
     */
    public int getDisplayId() {
        return displayId;
    }

    public void setDisplayId(int displayId) {
        this.displayId = displayId;
    }

    public String getEmployeenumber() {
        return employeenumber;
    }

    public void setEmployeenumber(String employeenumber) {
        this.employeenumber = employeenumber;
    }

    public String getEmpstatus() {
        return empstatus;
    }

    public void setEmpstatus(String empstatus) {
        this.empstatus = empstatus;
    }

    public String getEmpstatusText() {
        return empstatusText;
    }

    public void setEmpstatusText(String empstatusText) {
        this.empstatusText = empstatusText;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }


    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    public String getModifytimestamp() {
        return modifytimestamp;
    }

    public void setModifytimestamp(String modifytimestamp) {
        this.modifytimestamp = modifytimestamp;
    }

    /**
     * Returns 0 for an entry whose positionIdx was never set.
     */
    public int getPositionIdx() {
        return positionIdx;
    }

    public void setPositionIdx(int positionIdx) {
        this.positionIdx = positionIdx;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getToAppKey() {
        return toAppKey;
    }

    public void setToAppKey(String toAppKey) {
        this.toAppKey = toAppKey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * A fixed false, so this type always counts as a leaf, never as a department.
     */
    @Override
    public boolean isDept() {
        return false;
    }

    @Override
    public String getName() {
        // Delegates to getCn, so the display name is null whenever cn is unset, and changing cn
        // changes the name at once.
        return this.getCn();
    }

    public T getContactExtras() {
        return contactExtras;
    }

    /**
     * Replaces any earlier extras; passing null clears them.
     */
    public void setContactExtras(T contactExtras) {
        this.contactExtras = contactExtras;
    }

}
