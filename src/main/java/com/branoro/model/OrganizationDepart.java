package com.branoro.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Locale;

/**
 * A department of the org directory: a row of OrganizationDepartTable, read from the server's JSON
 * by Gson ("name"/"nameEn" are its display names) and from the directory packs
 * (PbOrganizationDept.Dept). code is its place in the tree ("1.1.2": a child's code starts with its
 * parent's); isRoot "1" marks a top department of the user's view.
 */
@DatabaseTable(tableName = "OrganizationDepartTable")
public class OrganizationDepart implements OrganizationNode, Serializable {
    @DatabaseField(id = true, columnName = "departmentNumber")
    private String departmentNumber;
    @DatabaseField(columnName = "departmentName")
    private String departmentName;
    @DatabaseField(columnName = "displayId")
    private String displayId;
    @SerializedName(value = "displayName", alternate = {"name"})
    @DatabaseField(columnName = "displayName")
    private String displayName;
    @SerializedName(value = "displayNameEn", alternate = {"nameEn"})
    @DatabaseField(columnName = "displayNameEn")
    private String displayNameEn;
    @DatabaseField(columnName = "isRoot")
    private String isRoot;
    @DatabaseField(columnName = "mail")
    private String mail;
    @SerializedName(value = "modifytimestamp", alternate = {"timestamp"})
    @DatabaseField(columnName = "modifytimestamp")
    private String modifytimestamp;
    @DatabaseField(columnName = "ostyle")
    private String ostyle;
    @DatabaseField(columnName = "parentId", index = true)
    private String parentId;
    @DatabaseField(columnName = "parentName")
    private String parentName;
    @DatabaseField(columnName = "code", index = true)
    private String code;
    @DatabaseField(columnName = "queryDeptTimestamp")
    private long queryDeptTimestamp;
    @DatabaseField(columnName = "queryUserTimestamp")
    private long queryUserTimestamp;
    @DatabaseField(columnName = "hasSubs")
    private int hasSubs;
    @DatabaseField(columnName = "empCount")
    private int empCount;
    @DatabaseField(columnName = "visible")
    private boolean visible = true;

    private transient OrganizationNode parent;

    public String getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(String departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayNameEn() {
        return displayNameEn;
    }

    public void setDisplayNameEn(String displayNameEn) {
        this.displayNameEn = displayNameEn;
    }

    public String getIsRoot() {
        return isRoot;
    }

    public void setIsRoot(String isRoot) {
        this.isRoot = isRoot;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getModifytimestamp() {
        return modifytimestamp;
    }

    public void setModifytimestamp(String modifytimestamp) {
        this.modifytimestamp = modifytimestamp;
    }

    public String getOstyle() {
        return ostyle;
    }

    public void setOstyle(String ostyle) {
        this.ostyle = ostyle;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getQueryDeptTimestamp() {
        return queryDeptTimestamp;
    }

    public void setQueryDeptTimestamp(long queryDeptTimestamp) {
        this.queryDeptTimestamp = queryDeptTimestamp;
    }

    public long getQueryUserTimestamp() {
        return queryUserTimestamp;
    }

    public void setQueryUserTimestamp(long queryUserTimestamp) {
        this.queryUserTimestamp = queryUserTimestamp;
    }

    public int getHasSubs() {
        return hasSubs;
    }

    public void setHasSubs(int hasSubs) {
        this.hasSubs = hasSubs;
    }

    public int getEmpCount() {
        return empCount;
    }

    public void setEmpCount(int empCount) {
        this.empCount = empCount;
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
        return departmentNumber;
    }

    @Override
    public NodeType getType() {
        return NodeType.DEPART;
    }

    @Override
    public String getId() {
        return departmentNumber;
    }

    /** The display name in the app's language (English when it is set and the locale is not Chinese). */
    @Override
    public String getName() {
        boolean chinese = Locale.getDefault().getLanguage().startsWith("zh");
        if (!chinese && !TextUtils.isEmpty(displayNameEn)) {
            return displayNameEn;
        }
        return !TextUtils.isEmpty(displayName) ? displayName : departmentName;
    }

    @Override
    public CharSequence getPositionname() {
        return null;
    }

    @Override
    public CharSequence getPosition() {
        return null;
    }

    @Override
    public long getTimestamp() {
        try {
            return TextUtils.isEmpty(modifytimestamp) ? 0 : Long.parseLong(modifytimestamp);
        } catch (NumberFormatException e) {
            return 0;
        }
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
        return "OrganizationDepart{" + departmentNumber + ", code=" + code + ", name=" + getName() + "}";
    }
}
