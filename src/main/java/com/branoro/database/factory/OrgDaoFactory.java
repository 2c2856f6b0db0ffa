package com.branoro.database.factory;

import android.content.Context;

import com.branoro.database.OrgDatabaseHelper;
import com.branoro.database.dao.ContactGroupDao;
import com.branoro.database.dao.ContactUserMapDao;
import com.branoro.database.dao.DepartmentDao;
import com.branoro.database.dao.UserDao;

/**
 * The org directory's DAOs over the logged-in user's database (OrgDatabaseHelper), made once per
 * database; {@link #clear()} closes it, so the next user gets his own.
 */
public final class OrgDaoFactory {

    private static UserDao userDao;
    private static DepartmentDao departmentDao;
    private static ContactGroupDao contactGroupDao;
    private static ContactUserMapDao contactUserMapDao;

    private OrgDaoFactory() {
    }

    public static synchronized UserDao getUserDao(Context context) {
        if (userDao == null) {
            userDao = new UserDao(OrgDatabaseHelper.getHelper(context));
        }
        return userDao;
    }

    public static synchronized DepartmentDao getDepartmentDao(Context context) {
        if (departmentDao == null) {
            departmentDao = new DepartmentDao(OrgDatabaseHelper.getHelper(context));
        }
        return departmentDao;
    }

    public static synchronized ContactGroupDao getContactGroupDao(Context context) {
        if (contactGroupDao == null) {
            contactGroupDao = new ContactGroupDao(OrgDatabaseHelper.getHelper(context));
        }
        return contactGroupDao;
    }

    public static synchronized ContactUserMapDao getContactUserMapDao(Context context) {
        if (contactUserMapDao == null) {
            contactUserMapDao = new ContactUserMapDao(OrgDatabaseHelper.getHelper(context));
        }
        return contactUserMapDao;
    }

    /** Forgets the DAOs and closes the database they use. */
    public static synchronized void clear(Context context) {
        if (userDao != null || departmentDao != null || contactGroupDao != null || contactUserMapDao != null) {
            OrgDatabaseHelper.getHelper(context).close();
        }
        userDao = null;
        departmentDao = null;
        contactGroupDao = null;
        contactUserMapDao = null;
    }
}
