/*
 * Supplies BaseDao with the ORMLite Dao for ServiceMessageInfo rows by asking
 * ServiceDatabaseHelper for the helper tied to the context and the application's last uid.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;
import com.branoro.serviceno.info.ServiceMessageInfo;

import java.sql.SQLException;

public class ServiceMessageDao extends BaseDao<ServiceMessageInfo, Integer> {
    public Context context;

    public ServiceMessageDao(Context context){
        super();
        this.context = context;
    }

    @Override
    public Dao<ServiceMessageInfo, Integer> getDao() throws SQLException {
        // The uid is read again on each call rather than stored, so a later change of the last uid
        // affects the next call.
        return ServiceDatabaseHelper.getHelper(context, getUid()).getServiceMessageDao();
    }

    private String getUid() {
        // Casts the application context to CommonApplication, so the app's Application class must
        // be that type or the cast throws ClassCastException.
        return ((CommonApplication)context.getApplicationContext()).getLastUid();
    }

}
