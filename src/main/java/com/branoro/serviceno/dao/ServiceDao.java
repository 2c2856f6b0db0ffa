package com.branoro.serviceno.dao;

import android.content.Context;

import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;
import com.branoro.serviceno.info.ServiceInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/** The user's subscribed service numbers. */
public class ServiceDao extends BaseDao<ServiceInfo, Integer> {
    private final Context context;

    public ServiceDao(Context context) {
        this.context = context;
    }

    @Override
    public Dao<ServiceInfo, Integer> getDao() throws SQLException {
        return ServiceDatabaseHelper.getHelper(context, ((CommonApplication) context.getApplicationContext()).getLastUid()).getServiceDao();
    }

    /** Stores a number, or updates the stored one of the same sid. */
    @Override
    public void insert(ServiceInfo info) throws SQLException {
        ServiceInfo old = queryForSid(info.getSid());
        if (old == null) {
            getDao().create(info);
        } else {
            getDao().update(copyId(old, info));
        }
    }

    private static ServiceInfo copyId(ServiceInfo old, ServiceInfo info) {
        try {
            java.lang.reflect.Field id = ServiceInfo.class.getDeclaredField("id");
            id.setAccessible(true);
            id.set(info, old.getId());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    public ServiceInfo queryForSid(int sid) throws SQLException {
        return getDao().queryBuilder().where().eq("sid", sid).queryForFirst();
    }

    /** The numbers shown in the subscribed list: those neither deleted nor blocked. */
    public List<ServiceInfo> querySubed() throws SQLException {
        return getDao().queryBuilder().where().eq("isDeleted", 0).and().eq("isBlock", 0).query();
    }

    public void deleteForId(int sid) throws SQLException {
        DeleteBuilder<ServiceInfo, Integer> builder = getDao().deleteBuilder();
        builder.where().eq("sid", sid);
        builder.delete();
    }
}
