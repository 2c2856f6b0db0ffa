package com.branoro.database.dao;

import com.branoro.commonui.CommonApplication;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;

import java.sql.SQLException;
import java.util.List;

/**
 * The departments of the logged-in user's org directory for the screens and plugins.
 */
public class OrganizationDepartDao {

    private static OrganizationDepartDao instance;

    private OrganizationDepartDao() {
    }

    public static OrganizationDepartDao getInstance() {
        if (instance == null) {
            synchronized (OrganizationDepartDao.class) {
                if (instance == null) {
                    instance = new OrganizationDepartDao();
                }
            }
        }
        return instance;
    }

    private static DepartmentDao departs() {
        return OrgDaoFactory.getDepartmentDao(CommonApplication.getAppContext());
    }

    public OrganizationNode queryForId(String departmentNumber) throws SQLException {
        return departs().getDao().queryForId(departmentNumber);
    }

    /** The visible child departments (none named: the top ones). */
    public List<OrganizationDepart> queryChildrenDepart2(OrganizationDepart parent) throws SQLException {
        return departs().queryChildrenDepart(parent);
    }

    public List<OrganizationUser> queryDepartmentUsers(OrganizationDepart depart) throws SQLException {
        return OrgDaoFactory.getUserDao(CommonApplication.getAppContext()).queryDepartmentUsers(depart);
    }

    public List<OrganizationDepart> queryListByKeyword(String keyword, long limit, long offset) throws SQLException {
        return departs().queryListByKeyword(keyword, limit, offset);
    }
}
