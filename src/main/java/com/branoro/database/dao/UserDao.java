package com.branoro.database.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.database.OrgDatabaseHelper;
import com.branoro.model.ContactUserMap;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The users of the org directory (OrganizationUserTable).
 */
public class UserDao {

    /** The department code of users shown apart from the department tree. */
    public static final String SEPARATE = "separate";

    private static final String TABLE = "OrganizationUserTable";

    private final OrgDatabaseHelper helper;
    private final Dao<OrganizationUser, String> dao;

    public UserDao(OrgDatabaseHelper helper) {
        this.helper = helper;
        try {
            dao = helper.getDao(OrganizationUser.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public Dao<OrganizationUser, String> getDao() {
        return dao;
    }

    /** Stores a user fetched from the server (a user in a department is one row). */
    public void updateOrInsertUser(OrganizationUser user) throws SQLException {
        if (user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        if (TextUtils.isEmpty(user.getAppkey())) {
            user.setAppkey(helperAppKey());
        }
        OrganizationUser old = dao.queryForId(user.makeId().getRowId());
        if (old != null) {
            if (TextUtils.isEmpty(user.getRemarks())) {
                user.setRemarks(old.getRemarks());
            }
            if (TextUtils.isEmpty(user.getCodeDept())) {
                user.setCodeDept(old.getCodeDept());
            }
        }
        dao.createOrUpdate(user);
    }

    private String helperAppKey() {
        return com.branoro.commonui.CommonApplication.getApp().getBaseAppKey();
    }

    /** Stores a user of the directory pack; a separate one is shown apart from the tree. */
    public long insertUser(PbOrganizationUser.User pb, boolean separate) throws SQLException {
        OrganizationUser user = new OrganizationUser();
        user.setUid(pb.getUid());
        user.setCn(pb.getCn());
        user.setEn(pb.getEn());
        user.setDepartmentnumber(pb.getDepartmentnumber());
        user.setDepartmentname(pb.getDepartmentname());
        user.setDepartmentnameEn(pb.getDepartmentnameEn());
        user.setCodeDept(separate ? SEPARATE : pb.getCodeDept());
        user.setCompanyname(pb.getCompanyname());
        user.setCompanynumber(pb.getCompanynumber());
        user.setEmployeenumber(pb.getEmployeenumber());
        user.setEmpstatus(pb.getEmpstatus());
        user.setGender(pb.getGender());
        user.setMail(pb.getMail());
        user.setMobile(pb.getMobile());
        user.setTelephonenumber(pb.getTelephonenumber());
        user.setPosition(pb.getPosition());
        user.setPositionname(pb.getPositionname());
        user.setPositionNameEn(pb.getPositionnameEn());
        user.setPositiontype(pb.getPositiontype());
        try {
            user.setPositionIdx(TextUtils.isEmpty(pb.getPositionIdx()) ? 0 : Integer.parseInt(pb.getPositionIdx()));
        } catch (NumberFormatException e) {
            user.setPositionIdx(0);
        }
        user.setRank(pb.getRank());
        user.setPhoto(pb.getPhoto());
        user.setPy(pb.getPy());
        user.setSignature(pb.getSignature());
        user.setManager(pb.getManager());
        user.setAppkey(TextUtils.isEmpty(pb.getAppkey()) ? helperAppKey() : pb.getAppkey());
        user.setDisplayId(pb.getDisplayId());
        user.setExtras(pb.getExtras());
        user.setContactExtras(pb.getContactExtras());
        user.setModifytimestamp(pb.getModifytimestamp());
        user.setLastQueryHeader(OrgRequestHeaderBuilder.max().toString());
        user.makeId();
        return dao.createOrUpdate(user).getNumLinesChanged();
    }

    public void deleteAll() throws SQLException {
        dao.deleteBuilder().delete();
    }

    public void deleteUser(String uid, String departmentnumber) throws SQLException {
        com.j256.ormlite.stmt.DeleteBuilder<OrganizationUser, String> builder = dao.deleteBuilder();
        Where<OrganizationUser, String> where = builder.where().eq("uid", uid);
        if (!TextUtils.isEmpty(departmentnumber)) {
            where.and().eq("departmentnumber", departmentnumber);
        }
        builder.delete();
    }

    /** The visible users of a department (no department: those shown apart from the tree). */
    public List<OrganizationUser> queryDepartmentUsers(OrganizationDepart depart) throws SQLException {
        QueryBuilder<OrganizationUser, String> builder = dao.queryBuilder();
        Where<OrganizationUser, String> where = builder.where().eq("visible", true).and();
        if (depart == null || TextUtils.isEmpty(depart.getDepartmentNumber())) {
            where.eq("codeDept", SEPARATE);
        } else {
            where.eq("departmentnumber", depart.getDepartmentNumber());
        }
        return builder.orderBy("positionIdx", true).orderBy("py", true).query();
    }

    /** A user (the first of his departments), or null. */
    public OrganizationUser searchUserByUid(String uid, String appkey) {
        try {
            return searchUserByUid(uid, appkey, null, null);
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }

    /** A user, in the department when one is named, or null. */
    public OrganizationUser searchUserByUid(String uid, String appkey, String deptNumber, OrgRequestHeaderBuilder header) throws SQLException {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        QueryBuilder<OrganizationUser, String> builder = dao.queryBuilder();
        Where<OrganizationUser, String> where = builder.where().eq("uid", uid);
        if (!TextUtils.isEmpty(appkey)) {
            where.and().eq("appkey", appkey);
        }
        if (!TextUtils.isEmpty(deptNumber)) {
            where.and().eq("departmentnumber", deptNumber);
        }
        return builder.queryForFirst();
    }

    /** The stored users among the uids (one row each). */
    public List<OrganizationUser> searchUserByUid(String... uids) throws SQLException {
        List<OrganizationUser> list = new ArrayList<>();
        if (uids == null || uids.length == 0) {
            return list;
        }
        List<String> seen = new ArrayList<>();
        for (OrganizationUser user : dao.queryBuilder().where().in("uid", Arrays.asList((Object[]) uids)).query()) {
            if (!seen.contains(user.getUid())) {
                seen.add(user.getUid());
                list.add(user);
            }
        }
        return list;
    }

    private static final String KEYWORD_WHERE = " WHERE visible = 1 AND (uid LIKE ? OR cn LIKE ? OR en LIKE ? OR py LIKE ? OR mobile LIKE ? OR mail LIKE ?)";

    /** priority 0 for the uids of the comma list (e.g. recent chats), 1 for the others. */
    private static final String PRIORITY = "(CASE WHEN instr(',' || ? || ',', ',' || uid || ',') > 0 THEN 0 ELSE 1 END) AS priority";

    /** The users matching a LIKE pattern, the priority ones first, as a cursor of the table's columns and "priority". */
    public Cursor queryByKeyword(String like, String priority) {
        String sql = "SELECT *, " + PRIORITY + " FROM " + TABLE + KEYWORD_WHERE + " GROUP BY uid ORDER BY priority, py";
        return helper.getReadableDatabase().rawQuery(sql, new String[]{priority == null ? "" : priority, like, like, like, like, like, like});
    }

    /** A page of the users matching a LIKE pattern, the priority ones first. */
    public List<OrganizationUser> queryListByKeyword(String like, String priority, long limit, long offset) throws SQLException {
        String sql = "SELECT id, " + PRIORITY + " FROM " + TABLE + KEYWORD_WHERE + " GROUP BY uid ORDER BY priority, py LIMIT ? OFFSET ?";
        List<OrganizationUser> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{priority == null ? "" : priority,
                like, like, like, like, like, like, String.valueOf(limit), String.valueOf(offset)});
        try {
            while (cursor.moveToNext()) {
                OrganizationUser user = dao.queryForId(cursor.getString(0));
                if (user != null) {
                    list.add(user);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The members of a contact group. */
    public List<OrganizationUser> queryContactUsers(int groupId, String appkey) throws SQLException {
        Dao<ContactUserMap, ?> maps = helper.getDao(ContactUserMap.class);
        List<OrganizationUser> list = new ArrayList<>();
        for (ContactUserMap map : maps.queryBuilder().where().eq("groupId", groupId).query()) {
            OrganizationUser user = searchUserByUid(map.getUid(), TextUtils.isEmpty(map.getAppKey()) ? appkey : map.getAppKey());
            if (user != null) {
                list.add(user);
            }
        }
        return list;
    }

    public int updateUserPhoto(String uid, String appkey, String photo) throws SQLException {
        UpdateBuilder<OrganizationUser, String> builder = dao.updateBuilder();
        builder.where().eq("uid", uid).and().eq("appkey", appkey);
        builder.updateColumnValue("photo", photo);
        return builder.update();
    }

    public int updateUserSignature(String uid, String appkey, String signature) throws SQLException {
        UpdateBuilder<OrganizationUser, String> builder = dao.updateBuilder();
        builder.where().eq("uid", uid).and().eq("appkey", appkey);
        builder.updateColumnValue("signature", signature);
        return builder.update();
    }
}
