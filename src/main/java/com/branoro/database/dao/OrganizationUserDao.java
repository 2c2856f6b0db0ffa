package com.branoro.database.dao;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationUser;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The users of the logged-in user's org directory for the screens: look-ups by uid (kept in a small
 * cache until {@link #clearCache()}), names, and search by name.
 */
public class OrganizationUserDao {

    private static OrganizationUserDao instance;

    private final LruCache<String, OrganizationUser> cache = new LruCache<>(500);

    private OrganizationUserDao() {
    }

    public static OrganizationUserDao getInstance() {
        if (instance == null) {
            synchronized (OrganizationUserDao.class) {
                if (instance == null) {
                    instance = new OrganizationUserDao();
                }
            }
        }
        return instance;
    }

    private static UserDao users() {
        return OrgDaoFactory.getUserDao(CommonApplication.getAppContext());
    }

    public Dao<OrganizationUser, String> getDao() {
        return users().getDao();
    }

    /** A user (any app key when none is given), or null. */
    public OrganizationUser queryForId(String uid, String appkey) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        String key = (appkey == null ? "" : appkey) + "|" + uid.toLowerCase();
        OrganizationUser user = cache.get(key);
        if (user == null) {
            user = users().searchUserByUid(uid, appkey);
            if (user != null) {
                cache.put(key, user);
            }
        }
        return user;
    }

    public OrganizationUser searchUserByUid(String uid, String appkey) {
        return queryForId(uid, appkey);
    }

    /** The names of the users, in the order of the uids (the uid when a user is unknown). */
    public String[] queryNamesForIds(String[] uids) throws SQLException {
        if (uids == null) {
            return new String[0];
        }
        String[] names = new String[uids.length];
        for (int i = 0; i < uids.length; i++) {
            OrganizationUser user = queryForId(uids[i], null);
            names[i] = user != null ? user.getName() : uids[i];
        }
        return names;
    }

    /** The visible users whose name, English name, pinyin or uid contains the keyword. */
    public List<OrganizationUser> searchUserByName(String keyword) {
        try {
            return users().queryListByKeyword("%" + keyword + "%", "", 200, 0);
        } catch (SQLException e) {
            MLog.e(e);
            return new ArrayList<>();
        }
    }

    public void clearCache() {
        cache.evictAll();
    }
}
