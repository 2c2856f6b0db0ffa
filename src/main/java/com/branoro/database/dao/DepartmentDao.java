package com.branoro.database.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.branoro.database.CursorUtils;
import com.branoro.database.OrgDatabaseHelper;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationDept;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The departments of the org directory (OrganizationDepartTable). A department's code is its place
 * in the tree ("1.1.2"); a top department of the user's view has isRoot "1".
 */
public class DepartmentDao {

    private static final String DEPART_TABLE = "OrganizationDepartTable";
    private static final String USER_TABLE = "OrganizationUserTable";

    private final OrgDatabaseHelper helper;
    private final Dao<OrganizationDepart, String> dao;

    public DepartmentDao(OrgDatabaseHelper helper) {
        this.helper = helper;
        try {
            dao = helper.getDao(OrganizationDepart.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public Dao<OrganizationDepart, String> getDao() {
        return dao;
    }

    /** Stores a department fetched from the server, keeping what only this device knows of it. */
    public void updateOrInsertDepartment(OrganizationDepart depart) throws SQLException {
        if (depart == null || TextUtils.isEmpty(depart.getDepartmentNumber())) {
            return;
        }
        OrganizationDepart old = dao.queryForId(depart.getDepartmentNumber());
        if (old != null) {
            depart.setQueryDeptTimestamp(Math.max(depart.getQueryDeptTimestamp(), old.getQueryDeptTimestamp()));
            depart.setQueryUserTimestamp(Math.max(depart.getQueryUserTimestamp(), old.getQueryUserTimestamp()));
            if (TextUtils.isEmpty(depart.getIsRoot())) {
                depart.setIsRoot(old.getIsRoot());
            }
        }
        if (TextUtils.isEmpty(depart.getIsRoot())) {
            depart.setIsRoot(TextUtils.isEmpty(depart.getParentId()) ? "1" : "0");
        }
        if (TextUtils.isEmpty(depart.getDepartmentName())) {
            depart.setDepartmentName(depart.getDisplayName());
        }
        dao.createOrUpdate(depart);
    }

    /** Stores a department of the directory pack; root null: a top department when it has no parent. */
    public void insertDepartment(PbOrganizationDept.Dept pb, Boolean root) throws SQLException {
        OrganizationDepart depart = new OrganizationDepart();
        depart.setDepartmentNumber(pb.getDepartmentNumber());
        depart.setCode(pb.getCode());
        depart.setDepartmentName(pb.getName());
        depart.setDisplayName(pb.getName());
        depart.setDisplayNameEn(pb.getNameEn());
        depart.setParentId(pb.getParentId());
        depart.setParentName(pb.getParentName());
        depart.setEmpCount(pb.getEmpCount());
        depart.setModifytimestamp(String.valueOf(pb.getTimestamp()));
        boolean isRoot = root != null ? root : TextUtils.isEmpty(pb.getParentId());
        depart.setIsRoot(isRoot ? "1" : "0");
        depart.setHasSubs(0);
        dao.createOrUpdate(depart);
    }

    public void deleteAll() throws SQLException {
        dao.deleteBuilder().delete();
    }

    public void deleteDepartment(String departmentNumber) throws SQLException {
        dao.deleteById(departmentNumber);
    }

    // ---- the tree ----

    /** The visible children of a department (none named: the top departments). */
    @SuppressWarnings("unchecked")
    public <T extends OrganizationNode> List<T> queryChildrenDepart(OrganizationNode parent) throws SQLException {
        QueryBuilder<OrganizationDepart, String> builder = dao.queryBuilder();
        if (parent == null || TextUtils.isEmpty(parent.getId())) {
            builder.where().eq("visible", true).and().eq("isRoot", "1");
        } else {
            builder.where().eq("visible", true).and().eq("parentId", parent.getId());
        }
        List<OrganizationDepart> list = builder.orderBy("code", true).query();
        for (OrganizationDepart depart : list) {
            depart.setParent(parent);
        }
        return (List<T>) list;
    }

    /** The child departments, then the users, of a department. */
    public List<OrganizationNode> queryChildrenForId(OrganizationNode parent) throws SQLException {
        List<OrganizationNode> nodes = new ArrayList<>();
        nodes.addAll(this.<OrganizationDepart>queryChildrenDepart(parent));
        OrganizationDepart depart = new OrganizationDepart();
        depart.setDepartmentNumber(parent == null ? null : parent.getId());
        for (OrganizationUser user : new UserDao(helper).queryDepartmentUsers(depart)) {
            user.setParent(parent);
            nodes.add(user);
        }
        return nodes;
    }

    /** The top departments, under the given node. */
    public List<OrganizationNode> getRoot(OrganizationNode parent) throws SQLException {
        List<OrganizationNode> nodes = new ArrayList<>();
        for (OrganizationDepart depart : dao.queryBuilder().orderBy("code", true).where()
                .eq("visible", true).and().eq("isRoot", "1").query()) {
            depart.setParent(parent);
            nodes.add(depart);
        }
        return nodes;
    }

    public Cursor queryChildrenDepartByCursor(OrganizationDepart parent) {
        if (parent == null || TextUtils.isEmpty(parent.getDepartmentNumber())) {
            return helper.getReadableDatabase().rawQuery("SELECT * FROM " + DEPART_TABLE
                    + " WHERE visible = 1 AND isRoot = ? ORDER BY code", new String[]{"1"});
        }
        return helper.getReadableDatabase().rawQuery("SELECT * FROM " + DEPART_TABLE
                + " WHERE visible = 1 AND parentId = ? ORDER BY code", new String[]{parent.getDepartmentNumber()});
    }

    /** The child departments, then the users, of a department, as one cursor. */
    public Cursor queryChildrenForIdByCursor(OrganizationDepart parent) {
        Cursor users = helper.getReadableDatabase().rawQuery("SELECT * FROM " + USER_TABLE
                + " WHERE visible = 1 AND departmentnumber = ? GROUP BY uid ORDER BY positionIdx, py",
                new String[]{parent == null || parent.getDepartmentNumber() == null ? "" : parent.getDepartmentNumber()});
        return CursorUtils.merge(queryChildrenDepartByCursor(parent), users);
    }

    /** The departments from the top down to the user's. */
    public List<OrganizationDepart> queryUserDepartTree(OrganizationUser user) throws SQLException {
        List<OrganizationDepart> tree = new ArrayList<>();
        if (user == null) {
            return tree;
        }
        String number = user.getDepartmentnumber();
        while (!TextUtils.isEmpty(number) && tree.size() < 64) {
            OrganizationDepart depart = dao.queryForId(number);
            if (depart == null) {
                break;
            }
            tree.add(0, depart);
            if ("1".equals(depart.getIsRoot())) {
                break;
            }
            number = depart.getParentId();
        }
        return tree;
    }

    // ---- counts ----

    /** The visible users in the department of the code and below it. */
    public long getDeptUserCount(String code) throws SQLException {
        if (TextUtils.isEmpty(code)) {
            return 0;
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(DISTINCT uid) FROM " + USER_TABLE
                + " WHERE visible = 1 AND (codeDept = ? OR codeDept LIKE ?)", new String[]{code, code + ".%"});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The departments right below the one of the code. */
    public long getChildDeptCount(String code) throws SQLException {
        if (TextUtils.isEmpty(code)) {
            return 0;
        }
        return dao.queryBuilder().where().like("code", code + ".%").and().not().like("code", code + ".%.%").countOf();
    }

    /** The users of the departments (numbers joined by commas). */
    public long getDeptUserCountByDeptNumber(String depts) throws SQLException {
        if (TextUtils.isEmpty(depts)) {
            return 0;
        }
        List<String> numbers = Arrays.asList(depts.split(","));
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(DISTINCT uid) FROM " + USER_TABLE
                + " WHERE visible = 1 AND departmentnumber IN ("
                + TextUtils.join(",", Collections.nCopies(numbers.size(), "?")) + ")",
                numbers.toArray(new String[0]));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ---- when the server was last asked ----

    public long queryDeptTimestamp(String departmentNumber) throws SQLException {
        OrganizationDepart depart = dao.queryForId(departmentNumber);
        return depart == null ? 0 : depart.getQueryDeptTimestamp();
    }

    public long queryUserTimestamp(String departmentNumber) throws SQLException {
        OrganizationDepart depart = dao.queryForId(departmentNumber);
        return depart == null ? 0 : depart.getQueryUserTimestamp();
    }

    public void updateQueryDeptTimestamp(String departmentNumber, long time) throws SQLException {
        UpdateBuilder<OrganizationDepart, String> builder = dao.updateBuilder();
        builder.where().eq("departmentNumber", departmentNumber);
        builder.updateColumnValue("queryDeptTimestamp", time);
        builder.update();
    }

    public void updateQueryUserTimestamp(String departmentNumber, long time) throws SQLException {
        UpdateBuilder<OrganizationDepart, String> builder = dao.updateBuilder();
        builder.where().eq("departmentNumber", departmentNumber);
        builder.updateColumnValue("queryUserTimestamp", time);
        builder.update();
    }

    /** The visible departments whose name matches the keyword, a page of them. */
    public List<OrganizationDepart> queryListByKeyword(String keyword, long limit, long offset) throws SQLException {
        String like = "%" + keyword + "%";
        QueryBuilder<OrganizationDepart, String> builder = dao.queryBuilder();
        builder.orderBy("code", true).limit(limit).offset(offset);
        com.j256.ormlite.stmt.Where<OrganizationDepart, String> where = builder.where();
        where.and(where.eq("visible", true), where.or(where.like("displayName", like), where.like("displayNameEn", like)));
        return builder.query();
    }
}
