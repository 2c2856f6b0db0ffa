package com.branoro.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Locale;

/**
 * A user of the org directory: a row of OrganizationUserTable (one per user and department, id
 * "appkey|uid|departmentnumber"), read from the server's JSON by Gson and from the directory packs
 * (PbOrganizationUser.User) with the same names.
 */
@DatabaseTable(tableName = "OrganizationUserTable")
public class OrganizationUser implements OrganizationNode, Serializable {

    @DatabaseField(id = true, columnName = "id")
    private String id;
    @DatabaseField(columnName = "uid", index = true)
    private String uid;
    @DatabaseField(columnName = "cn")
    private String cn;
    @DatabaseField(columnName = "en")
    private String en;
    @DatabaseField(columnName = "departmentnumber")
    private String departmentnumber;
    @DatabaseField(columnName = "departmentname")
    private String departmentname;
    @DatabaseField(columnName = "departmentnameEn")
    private String departmentnameEn;
    @DatabaseField(columnName = "codeDept")
    private String codeDept;
    @DatabaseField(columnName = "companyname")
    private String companyname;
    @DatabaseField(columnName = "companynumber")
    private String companynumber;
    @DatabaseField(columnName = "employeenumber")
    private String employeenumber;
    @DatabaseField(columnName = "empstatus")
    private String empstatus;
    @DatabaseField(columnName = "gender")
    private String gender;
    @DatabaseField(columnName = "mail")
    private String mail;
    @DatabaseField(columnName = "mobile")
    private String mobile;
    @DatabaseField(columnName = "telephonenumber")
    private String telephonenumber;
    @DatabaseField(columnName = "position")
    private String position;
    @DatabaseField(columnName = "positionname")
    private String positionname;
    @DatabaseField(columnName = "positionnameEn")
    private String positionnameEn;
    @DatabaseField(columnName = "positiontype")
    private String positiontype;
    @DatabaseField(columnName = "positionIdx")
    private int positionIdx;
    @DatabaseField(columnName = "rank")
    private String rank;
    @DatabaseField(columnName = "photo")
    private String photo;
    @DatabaseField(columnName = "py")
    private String py;
    @DatabaseField(columnName = "signature")
    private String signature;
    @DatabaseField(columnName = "manager")
    private String manager;
    @DatabaseField(columnName = "appkey", index = true)
    private String appkey;
    @DatabaseField(columnName = "displayId")
    private String displayId;
    @DatabaseField(columnName = "extras")
    private String extras;
    @DatabaseField(columnName = "contactExtras")
    private String contactExtras;
    @DatabaseField(columnName = "modifytimestamp")
    private String modifytimestamp;
    @DatabaseField(columnName = "lastQueryHeader")
    private String lastQueryHeader;
    @DatabaseField(columnName = "remarks")
    private String remarks;
    @DatabaseField(columnName = "visible")
    private boolean visible = true;

    private transient OrganizationNode parent;

    /** The row id of a user in a department. */
    public static String makeId(String appkey, String uid, String departmentnumber) {
        return (appkey == null ? "" : appkey) + "|" + (uid == null ? "" : uid.toLowerCase(Locale.ROOT)) + "|"
                + (departmentnumber == null ? "" : departmentnumber);
    }

    /** Sets the row id from appkey, uid and department. */
    public OrganizationUser makeId() {
        id = makeId(appkey, uid, departmentnumber);
        return this;
    }

    public String getRowId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getDepartmentnumber() {
        return departmentnumber;
    }

    public void setDepartmentnumber(String departmentnumber) {
        this.departmentnumber = departmentnumber;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }

    public String getDepartmentnameEn() {
        return departmentnameEn;
    }

    public void setDepartmentnameEn(String departmentnameEn) {
        this.departmentnameEn = departmentnameEn;
    }

    public String getCodeDept() {
        return codeDept;
    }

    public void setCodeDept(String codeDept) {
        this.codeDept = codeDept;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getCompanynumber() {
        return companynumber;
    }

    public void setCompanynumber(String companynumber) {
        this.companynumber = companynumber;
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

    public String getTelephonenumber() {
        return telephonenumber;
    }

    public void setTelephonenumber(String telephonenumber) {
        this.telephonenumber = telephonenumber;
    }

    public String getPositionNameEn() {
        return positionnameEn;
    }

    public void setPositionNameEn(String positionnameEn) {
        this.positionnameEn = positionnameEn;
    }

    public String getPositiontype() {
        return positiontype;
    }

    public void setPositiontype(String positiontype) {
        this.positiontype = positiontype;
    }

    public int getPositionIdx() {
        return positionIdx;
    }

    public void setPositionIdx(int positionIdx) {
        this.positionIdx = positionIdx;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getContactExtras() {
        return contactExtras;
    }

    public void setContactExtras(String contactExtras) {
        this.contactExtras = contactExtras;
    }

    public String getModifytimestamp() {
        return modifytimestamp;
    }

    public void setModifytimestamp(String modifytimestamp) {
        this.modifytimestamp = modifytimestamp;
    }

    public String getLastQueryHeader() {
        return lastQueryHeader;
    }

    public void setLastQueryHeader(String lastQueryHeader) {
        this.lastQueryHeader = lastQueryHeader;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAppKey() {
        return appkey;
    }

    public void setAppKey(String appKey) {
        this.appkey = appKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // ---- OrganizationNode ----

    @Override
    public String getUniqueKey() {
        return appkey + uid;
    }

    @Override
    public NodeType getType() {
        return NodeType.USER;
    }

    @Override
    public String getId() {
        return uid;
    }

    /** The name to show: the Chinese name, or the English one when there is none. */
    @Override
    public String getName() {
        return !TextUtils.isEmpty(cn) ? cn : !TextUtils.isEmpty(en) ? en : uid;
    }

    @Override
    public String getPositionname() {
        return positionname;
    }

    public void setPositionname(String positionname) {
        this.positionname = positionname;
    }

    @Override
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /** The tree code of the user's department. */
    @Override
    public String getCode() {
        return codeDept;
    }

    /** When the row was last fetched (ms), from modifytimestamp. */
    @Override
    public long getTimestamp() {
        try {
            return TextUtils.isEmpty(modifytimestamp) ? 0 : Long.parseLong(modifytimestamp);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setTimestamp(long timestamp) {
        this.modifytimestamp = String.valueOf(timestamp);
    }

    @Override
    public void setParent(OrganizationNode node) {
        parent = node;
    }

    @Override
    public OrganizationNode getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return "OrganizationUser{uid=" + uid + ", cn=" + cn + ", dept=" + departmentnumber + ", appkey=" + appkey + "}";
    }
}
