/*
 * Reads and deletes stored service push messages through an ORMLite Dao. Like the message DAO, it
 * fetches that Dao from ServiceDatabaseHelper on every call using the application's last uid. It
 * offers a paged newest-first query by sid, a bulk delete by sid and a lookup of one message by
 * push id.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;
import com.branoro.serviceno.info.ServicePushInfo;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 服务号推送消息
 */
public class ServicePushDao extends BaseDao<ServicePushInfo, Integer> {
    private Context context;

    public ServicePushDao(Context context) {
        super();
        this.context = context;
    }

    private String getUid() {
        return ((CommonApplication)context.getApplicationContext()).getLastUid();
    }

    @Override
    public Dao<ServicePushInfo, Integer> getDao() throws SQLException {
        return ServiceDatabaseHelper.getHelper(context, getUid()).getServicePushDao();
    }

    /**
     * 根据sid 进行分页查询
     * @param sid
     * @param offset
     * @param limit
     * @return
     * @throws SQLException
     */
    public List<ServicePushInfo> queryPageForSid(Integer sid,int offset,int limit)throws SQLException {
        QueryBuilder<ServicePushInfo, Integer> queryBuilder = getDao().queryBuilder();
        // The cutoff is the current time plus eight hours in milliseconds (8 × 3,600,000 =
        // 28,800,000), so rows whose pushTime is up to eight hours ahead of the device clock still
        // pass the lt filter.
        long time = new Date().getTime() + 1000 * 60 * 60 * 8;
        // The Calendar only turns the millisecond value back into a Date for the comparison.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        queryBuilder.where().eq("sid", sid).and().lt("pushTime", calendar.getTime());
        // Grouping by pushId collapses rows that share a push id into one result row.
        queryBuilder.groupBy("pushId");
        // Results are sorted newest first; for example, offset 20 with limit 10 returns rows 21
        // through 30 of that order.
        queryBuilder.orderBy("pushTime",false);
        queryBuilder.offset((long) offset);
        queryBuilder.limit((long) limit);
        return  queryBuilder.query();
    }

    /**
     * 删除sid所对应的所有对象
     * @param sid
     * @throws SQLException
     */
    public void deleteForSid(Integer sid) throws SQLException {
        DeleteBuilder<ServicePushInfo, Integer> deleteBuilder = getDao().deleteBuilder();
        // Removes every row with this sid in one statement, whatever its push time.
        deleteBuilder.where().eq("sid",sid);
        deleteBuilder.delete();
    }

    /**
     * 根据消息id 获得消息实体
     * @param pushId
     * @return
     */
    public ServicePushInfo queryServiceMsgForPushId(int pushId)throws Exception{
        ServicePushInfo info = null;
        // An id of zero or less returns null without touching the database; otherwise
        // queryForFirst gives the first match, or null when there is none.
        if(pushId <= 0){
            return info;
        }
        QueryBuilder<ServicePushInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("pushId", pushId);
        info = builder.queryForFirst();
        return info;
    }
}
