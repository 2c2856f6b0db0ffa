/*
 * Stores patrol routes and their check spots in two SQLite tables, patrol_detail and patrol_spot,
 * and reads them back as PatrolRouteDetailInfo and PatrolSpotItem objects. Callers get the single
 * adapter through getInstance. Each data method opens the writable database through
 * getSqLiteDatabase and runs one insert, update, delete or query against a fixed table name.
 * Writes turn model fields into columns through the private setValues helpers, and reads turn
 * columns back into fields through the parseToModel helpers, so a column added or renamed in one
 * helper must change in its partner and in the batch insert SQL as well. Rows in both tables are
 * linked by patrolInstId and orderId. Every public data method catches any exception, logs its
 * message and returns -1, false or null instead of throwing.
 */
package com.jallatro.order.module.patrol.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.framework.lib.db.DbAdapterUtil;
import com.framework.lib.log.Logger;
import com.jallatro.base.db.DBHelper;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.order.module.patrol.model.PatrolRouteDetailInfo;
import com.jallatro.order.module.patrol.model.PatrolSpotItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends AbstractDbAdapter, but all of its work goes through its own table-specific methods; the
 * generic hooks getTableName, setValues and parseToModel return null here.
 */
public class PatrolDbAdapter extends AbstractDbAdapter<PatrolRouteDetailInfo> {

    /**
     * Created on the first getInstance call and reused afterwards; access is guarded by the class
     * lock because getInstance is static synchronized.
     */
    private static PatrolDbAdapter sSingleton;
    private static final String TAG = "PatrolDbAdapter";

    /**
     * Private so that instances come only from getInstance; the context argument is not stored
     * anywhere.
     */
    private PatrolDbAdapter(Context context) {
    }

    /**
     * Synchronized on the class, so two threads calling at the same moment cannot each create an
     * instance. The adapter is always built with the application context from
     * FrameworkInitializer.
     */
    public synchronized static PatrolDbAdapter getInstance() {
        if (sSingleton == null) {
            sSingleton = new PatrolDbAdapter(FrameworkInitializer.getContext());
        }
        return sSingleton;
    }

    /**
     * Inserts one patrol_detail row built by setValuesForDetail and returns its row id. The
     * route's spotItems are not part of that row, so spots must be written separately with
     * inserForSpot or batchInsertForSpot.
     */
    public long inserForDetail(PatrolRouteDetailInfo mPatrolDetailInfo) {
        long code = -1;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            // SQLiteDatabase.insert itself returns -1 on an SQL or constraint error instead of
            // throwing, so a -1 result covers both that case and an exception caught below.
            code = mSQLiteDatabase.insert("patrol_detail", null, setValuesForDetail(mPatrolDetailInfo));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return code;

    }

    /**
     * Inserts one patrol_spot row built by setValuesForSpot, with the same -1 failure convention
     * as inserForDetail; it runs outside any explicit transaction, unlike batchInsertForSpot.
     */
    public long inserForSpot(PatrolSpotItem mPatrolSpotItem) {
        long code = -1;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            code = mSQLiteDatabase.insert("patrol_spot", null, setValuesForSpot(mPatrolSpotItem));
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return code;
    }

    /**
     * Inserts every item into patrol_spot inside one transaction, reusing a single compiled
     * statement. It returns true only when every row was inserted and the transaction was marked
     * successful. A null or empty list returns false without opening the database. Example: with
     * three items where the second insert fails, the method returns false and none of the three
     * rows remains, because the transaction is rolled back.
     */
    public boolean batchInsertForSpot(List<PatrolSpotItem> data) {
        // Holds the row id from the latest executeInsert; it is only used to detect a failed
        // insert.
        long code = -1;
        boolean result = false;
        // Column order here must match the bind positions 1 to 25 in the loop below.
        if (data != null && data.size() > 0) {
            SQLiteDatabase database = null;
            SQLiteStatement stat = null;
            try {
                database = getSqLiteDatabase();
                StringBuilder sql = new StringBuilder();
                sql.append("insert into ");
                sql.append("patrol_spot");
                sql.append("(");
                sql.append("patrolInstId");
                sql.append(",");
                sql.append("spotInstId");
                sql.append(",");
                sql.append("spotName");
                sql.append(",");
                sql.append("positionName");
                sql.append(",");
                sql.append("status");
                sql.append(",");
                sql.append("spotSeq");
                sql.append(",");
                sql.append("mac");
                sql.append(",");
                sql.append("major");
                sql.append(",");
                sql.append("minor");
                sql.append(",");
                sql.append("checkType");
                sql.append(",");
                sql.append("scheduleStartTime");
                sql.append(",");
                sql.append("scheduleEndTime");
                sql.append(",");
                sql.append("userStartTime");
                sql.append(",");
                sql.append("userEndTime");
                sql.append(",");
                sql.append("needPhoto");
                sql.append(",");
                sql.append("photoPath");
                sql.append(",");
                sql.append("other1");
                sql.append(",");
                sql.append("orderId");
                sql.append(",");
                sql.append("isFailUpload");
                sql.append(",");
                sql.append("jumpStatus");
                sql.append(",");
                sql.append("jumpReason");
                sql.append(",");
                sql.append("standardPic");  // 巡更点的标准图片
                sql.append(",");
                sql.append("checkStatus");  // 巡更点的状态
                sql.append(",");
                sql.append("jumpOperateTime");    // 巡更点的跳点时间
                sql.append(",");
                sql.append("limitTime");
                sql.append(")");
                sql.append("values");
                sql.append("(");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(",");
                sql.append("?");
                sql.append(")");


                // The statement is compiled once and rebound for each item. All 25 positions are
                // bound on every pass, so no value carries over from the previous row.
                database.beginTransaction();
                // A single statement serves the whole list, and the finally block closes it
                // whether the loop finishes, returns early or throws.
                stat = database.compileStatement(sql.toString());

                for (PatrolSpotItem item : data) {
                    DbAdapterUtil.bindString(stat, 1, item.patrolInstId);
                    DbAdapterUtil.bindString(stat, 2, item.spotInstId);
                    DbAdapterUtil.bindString(stat, 3, item.spotName);
                    DbAdapterUtil.bindString(stat, 4, item.positionName);
                    DbAdapterUtil.bindLong(stat, 5, item.status);
                    DbAdapterUtil.bindLong(stat, 6, item.spotSeq);
                    DbAdapterUtil.bindString(stat, 7, item.mac);
                    DbAdapterUtil.bindString(stat, 8, item.major);
                    DbAdapterUtil.bindString(stat, 9, item.minor);
                    DbAdapterUtil.bindLong(stat, 10, item.checkType);
                    DbAdapterUtil.bindString(stat, 11, item.scheduleStartTime);
                    DbAdapterUtil.bindString(stat, 12, item.scheduleEndTime);
                    DbAdapterUtil.bindString(stat, 13, item.userStartTime);
                    DbAdapterUtil.bindString(stat, 14, item.userEndTime);
                    // needPhoto is stored as 1 or 0, and parseToModelForSpot reads it back as true
                    // only when the stored value is 1.
                    DbAdapterUtil.bindLong(stat, 15, item.needPhoto ? 1 : 0);
                    DbAdapterUtil.bindString(stat, 16, item.photoPath);
                    // The instructions field is stored in the other1 column, in the same way
                    // setValuesForSpot writes it and parseToModelForSpot reads it.
                    DbAdapterUtil.bindString(stat, 17, item.instructions);
                    DbAdapterUtil.bindString(stat, 18, item.orderId);
                    DbAdapterUtil.bindLong(stat, 19, item.isFailUpload);
                    DbAdapterUtil.bindLong(stat, 20, item.jumpStatus);
                    DbAdapterUtil.bindString(stat, 21, item.jumpReason);
                    DbAdapterUtil.bindString(stat, 22, item.standardPic);
                    DbAdapterUtil.bindLong(stat, 23, item.checkStatus);
                    DbAdapterUtil.bindString(stat, 24, item.jumpOperateTime);
                    // The only bind made directly on the statement: limitTimes is written as a
                    // double, while parseToModelForSpot reads the limitTime column back with
                    // getCursorLongValues.
                    stat.bindDouble(25, item.limitTimes);
                    code = stat.executeInsert();
                    // 插入数据失败
                    if (code < 0) {
                        // Returning here skips setTransactionSuccessful. The finally block still
                        // closes the statement, and endTransaction then rolls back every row
                        // inserted earlier in the loop, while result stays false.
                        return false;
                    }
                }

                // Marks the transaction for commit; the commit itself happens at endTransaction in
                // the finally block.
                database.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                // Any exception from a bind or an insert ends up here with result still false, so
                // the finally block rolls the transaction back.
                Logger.e(TAG, e.getMessage());
            } finally {
                if (stat != null) {
                    stat.close();
                }
                assert database != null;
                // Runs on every exit once the transaction has begun, and commits only if
                // setTransactionSuccessful was reached.
                database.endTransaction();
            }
        }
        return result;
    }


    /**
     * Deletes the route row from patrol_detail and its spot rows from patrol_spot that match
     * patrolInstId. These are two separate statements with no transaction around them. The second
     * assignment overwrites the first, so the returned count is the number of spot rows deleted. A
     * result of -1 means an exception was caught, possibly after the detail row was already
     * removed.
     */
    public int deleteDetailAndSpot(String patrolInstId) {
        int count = -1;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            String selection = "patrolInstId=?";
            String[] selectionArgs = new String[]{patrolInstId};
            count = mSQLiteDatabase.delete("patrol_detail", selection, selectionArgs);
            count = mSQLiteDatabase.delete("patrol_spot", selection, selectionArgs);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return count;
    }

    /**
     * Runs the same two deletes keyed on orderId, which clears every route and spot stored for one
     * service order. The returned count is again the spot row count only. A null serviceOrderId
     * makes the argument binding throw, and that exception is caught, so the method returns -1.
     */
    public int deleteAll(String serviceOrderId) {
        int count = -1;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            String selection = "orderId=?";
            String[] selectionArgs = new String[]{serviceOrderId};
            count = mSQLiteDatabase.delete("patrol_detail", selection, selectionArgs);
            count = mSQLiteDatabase.delete("patrol_spot", selection, selectionArgs);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return count;
    }

    /**
     * Overwrites only serverTime on the patrol_detail rows matching patrolInstId and returns the
     * number of rows changed; 0 means no row had that id.
     */
    public int updateForDetailServerTime(String patrolInstId, long serverTime) {
        int count = -1;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            String selection = "patrolInstId=?";
            String[] selectionArgs = new String[]{patrolInstId};
            count = mSQLiteDatabase.update("patrol_detail", setValuesForDetialTime(serverTime), selection, selectionArgs);

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return count;
    }

    /**
     * Always sets checkStatus on the matching patrol_spot rows, but changes userStartTime,
     * userEndTime and photoPath only when they are non-empty, as decided by
     * setValuesForSpotStatus. Example: a call with a start time, a null end time and a null photo
     * path updates checkStatus and userStartTime and leaves the stored end time and photo path as
     * they were.
     */
    public int updateForSpotCheckStatus(String spotInstId, int checkStatus, String userStartTime, String userEndTime, String photoPath) {
        int count = -1;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            String selection = "spotInstId=?";
            String[] selectionArgs = new String[]{spotInstId};
            count = mSQLiteDatabase.update("patrol_spot", setValuesForSpotStatus(checkStatus, userStartTime, userEndTime, photoPath), selection, selectionArgs);

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return count;
    }

    /**
     * Writes jumpStatus and jumpReason to the matching spot and stamps jumpOperateTime with the
     * current device time. jumpReason is written even when it is null, which clears the stored
     * reason. queryForDetailAndSpot with orderType 3 later sorts spots on that timestamp.
     */
    public int updateForSpotJumpStatus(String spotInstId, int jumpStatus, String jumpReason) {
        int count = -1;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            String selection = "spotInstId=?";
            String[] selectionArgs = new String[]{spotInstId};
            count = mSQLiteDatabase.update("patrol_spot", setValuesForSpotJump(jumpStatus, jumpReason), selection, selectionArgs);

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return count;
    }


    /**
     * Sets the isFailUpload flag on the matching patrol_detail rows and returns how many rows
     * changed.
     */
    public int updateForDetailUploadStatus(String patrolInstId, int isFailUpload) {
        int count = -1;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            String selection = "patrolInstId=?";
            String[] selectionArgs = new String[]{patrolInstId};
            count = mSQLiteDatabase.update("patrol_detail", setValuesForDetialUploadStatus(isFailUpload), selection, selectionArgs);

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return count;
    }

    /**
     * Sets the isFailUpload flag on the matching patrol_spot rows; spots are updated independently
     * of their route row.
     */
    public int updateForSpotUploadStatus(String spotInstId, int isFailUpload) {
        int count = -1;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            String selection = "spotInstId=?";
            String[] selectionArgs = new String[]{spotInstId};
            count = mSQLiteDatabase.update("patrol_spot", setValuesForSpotUploadStatus(isFailUpload), selection, selectionArgs);

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return count;
    }


    /**
     * Returns the patrol_detail row for this patrolInstId as a model whose spotItems are left as
     * the model's constructor sets them. It returns null when there is no match or when the query
     * throws. The loop breaks after the first row, so it acts as a single-row read and ignores any
     * further rows.
     */
    public PatrolRouteDetailInfo queryForDetail(String patrolInstId) {
        PatrolRouteDetailInfo datas = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            String selection = "patrolInstId=?";
            String[] selectionArgs = new String[]{patrolInstId};
            cursor = mSQLiteDatabase.query("patrol_detail", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                // Puts the cursor before the first row so that the first moveToNext lands on row
                // 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    datas = parseToModelForDetail(cursor);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }

        return datas;
    }

    /**
     * The same single-row read keyed on orderId. No sort order is given, so if several routes
     * share one order, SQLite decides which row comes first.
     */
    public PatrolRouteDetailInfo queryForDetailByOrderId(String orderId) {
        PatrolRouteDetailInfo datas = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            String selection = "orderId=?";
            String[] selectionArgs = new String[]{orderId};
            cursor = mSQLiteDatabase.query("patrol_detail", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    datas = parseToModelForDetail(cursor);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }

        return datas;
    }


    /**
     * Loads the route row and then all of its spots, using two queries with the same patrolInstId
     * selection. It returns null when no route row exists. When the route has no spots, it returns
     * the route with spotItems untouched.
     */
    public PatrolRouteDetailInfo queryForDetailAndSpot(String patrolInstId, int orderType) {
        PatrolRouteDetailInfo datas = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase mSQLiteDatabase = getSqLiteDatabase();
            String selection = "patrolInstId=?";
            String[] selectionArgs = new String[]{patrolInstId};
            cursor = mSQLiteDatabase.query("patrol_detail", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                cursor.moveToPosition(-1);
                if (cursor.moveToNext()) {
                    datas = parseToModelForDetail(cursor);

                    // spots are sorted by check start time for type 1, by jump time for type 3
                    String orderBy = null;
                    // Both sorts are DESC, so the newest check or jump comes first; any other
                    // orderType leaves orderBy null and the row order to SQLite.
                    if (1 == orderType) {
                        orderBy = "userStartTime DESC";
                    } else if (3 == orderType) {
                        orderBy = "jumpOperateTime DESC";
                    }

                    // The detail cursor must be closed before the variable is reused for the spot
                    // query, because the finally block only closes whichever cursor the variable
                    // holds last.
                    closeCursor(cursor);
                    cursor = mSQLiteDatabase.query("patrol_spot", null, selection, selectionArgs, null, null, orderBy);

                    // With a zero count, no list is built and spotItems keeps whatever
                    // parseToModelForDetail left in it.
                    if (cursor != null && cursor.getCount() > 0) {
                        ArrayList<PatrolSpotItem> items = new ArrayList<>();
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            items.add(parseToModelForSpot(cursor));
                        }
                        // Replaces spotItems with a new list in the order the spot query returned.
                        datas.spotItems = items;

                    }
                }

            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }

        return datas;
    }

    /**
     * Builds the single-column change used by updateForDetailServerTime, so no other detail column
     * is touched.
     */
    private ContentValues setValuesForDetialTime(long serverTime) {
        ContentValues values = new ContentValues();
        values.put("serverTime", serverTime);
        return values;
    }

    /**
     * Builds the single-column change used by updateForDetailUploadStatus.
     */
    private ContentValues setValuesForDetialUploadStatus(int isFailUpload) {
        ContentValues values = new ContentValues();
        values.put("isFailUpload", isFailUpload);
        return values;
    }


    /**
     * Maps each stored route field to a column of the same name, except valveValue, which goes
     * into other1. This is the column map used by inserForDetail.
     */
    private ContentValues setValuesForDetail(PatrolRouteDetailInfo mPatrolDetailInfo) {
        ContentValues values = new ContentValues();
        values.put("patrolInstId", mPatrolDetailInfo.patrolInstId);
        values.put("routeName", mPatrolDetailInfo.routeName);
        values.put("startTime", mPatrolDetailInfo.startTime);
        values.put("endTime", mPatrolDetailInfo.endTime);
        values.put("serverTime", mPatrolDetailInfo.serverTime);
        values.put("ordered", mPatrolDetailInfo.ordered);
        values.put("other1", mPatrolDetailInfo.valveValue);
        values.put("orderId", mPatrolDetailInfo.orderId);
        values.put("isFailUpload", mPatrolDetailInfo.isFailUpload);
        values.put("jumpReasonList", mPatrolDetailInfo.jumpReasonList);
        values.put("uploadFlag", mPatrolDetailInfo.uploadFlag);
        values.put("uploadIntervalTime", mPatrolDetailInfo.uploadIntervalTime);
        values.put("forceCloseTime", mPatrolDetailInfo.forceCloseTime);
        values.put("timeLimit", mPatrolDetailInfo.timeLimit);
        values.put("organId", mPatrolDetailInfo.organId);
        return values;
    }

    /**
     * The inverse of setValuesForDetail. Columns are read by name through DbAdapterUtil, so their
     * position in the table does not matter; other1 is read back as an int into valveValue.
     */
    private PatrolRouteDetailInfo parseToModelForDetail(Cursor cursor) {
        PatrolRouteDetailInfo mPatrolDetailInfo = new PatrolRouteDetailInfo();
        mPatrolDetailInfo.patrolInstId = DbAdapterUtil.getCursorStringValues(cursor, "patrolInstId");
        mPatrolDetailInfo.routeName = DbAdapterUtil.getCursorStringValues(cursor, "routeName");
        mPatrolDetailInfo.startTime = DbAdapterUtil.getCursorStringValues(cursor, "startTime");
        mPatrolDetailInfo.endTime = DbAdapterUtil.getCursorStringValues(cursor, "endTime");
        mPatrolDetailInfo.serverTime = DbAdapterUtil.getCursorLongValues(cursor, "serverTime");
        mPatrolDetailInfo.ordered = DbAdapterUtil.getCursorIntValues(cursor, "ordered");
        mPatrolDetailInfo.valveValue = DbAdapterUtil.getCursorIntValues(cursor, "other1");
        mPatrolDetailInfo.orderId = DbAdapterUtil.getCursorStringValues(cursor, "orderId");
        mPatrolDetailInfo.isFailUpload = DbAdapterUtil.getCursorIntValues(cursor, "isFailUpload");
        mPatrolDetailInfo.jumpReasonList = DbAdapterUtil.getCursorStringValues(cursor, "jumpReasonList");
        mPatrolDetailInfo.uploadFlag = DbAdapterUtil.getCursorIntValues(cursor, "uploadFlag");
        mPatrolDetailInfo.uploadIntervalTime = DbAdapterUtil.getCursorIntValues(cursor, "uploadIntervalTime");
        mPatrolDetailInfo.forceCloseTime = DbAdapterUtil.getCursorStringValues(cursor, "forceCloseTime");
        mPatrolDetailInfo.timeLimit = DbAdapterUtil.getCursorStringValues(cursor, "timeLimit");
        mPatrolDetailInfo.organId = DbAdapterUtil.getCursorStringValues(cursor, "organId");
        return mPatrolDetailInfo;
    }

    /**
     * Writes the same 25 columns as the batch insert, but by name instead of by bind position, so
     * both places must change together when a spot column is added.
     */
    private ContentValues setValuesForSpot(PatrolSpotItem value) {
        ContentValues values = new ContentValues();
        values.put("patrolInstId", value.patrolInstId);
        values.put("spotInstId", value.spotInstId);
        values.put("spotName", value.spotName);
        values.put("positionName", value.positionName);
        values.put("limitTime", value.limitTimes);
        values.put("status", value.status);
        values.put("spotSeq", value.spotSeq);
        values.put("mac", value.mac);
        values.put("major", value.major);
        values.put("minor", value.minor);
        values.put("checkType", value.checkType);
        values.put("scheduleStartTime", value.scheduleStartTime);
        values.put("scheduleEndTime", value.scheduleEndTime);
        values.put("userStartTime", value.userStartTime);
        values.put("userEndTime", value.userEndTime);
        values.put("needPhoto", value.needPhoto ? 1 : 0);
        values.put("photoPath", value.photoPath);
        values.put("other1", value.instructions);
        values.put("orderId", value.orderId);
        values.put("isFailUpload", value.isFailUpload);
        values.put("jumpReason", value.jumpReason);
        values.put("jumpStatus", value.jumpStatus);
        values.put("standardPic", value.standardPic);
        values.put("checkStatus", value.checkStatus);
        values.put("jumpOperateTime", value.jumpOperateTime);
        return values;
    }

    /**
     * The returned values hold between one and four columns, depending on which of the three
     * strings are non-empty.
     */
    private ContentValues setValuesForSpotStatus(int checkStatus, String userStartTime, String userEndTime, String photoPath) {
        ContentValues values = new ContentValues();
        values.put("checkStatus", checkStatus);
        if (!TextUtils.isEmpty(userStartTime)) {
            values.put("userStartTime", userStartTime);
        }
        if (!TextUtils.isEmpty(userEndTime)) {
            values.put("userEndTime", userEndTime);
        }
        if (!TextUtils.isEmpty(photoPath)) {
            values.put("photoPath", photoPath);
        }
        return values;
    }

    /**
     * The jump timestamp is taken when these values are built, which is the moment
     * updateForSpotJumpStatus runs, and TimeUtil.formatTime turns it into the stored text.
     */
    private ContentValues setValuesForSpotJump(int jumpStatus, String jumpReason) {
        ContentValues values = new ContentValues();
        values.put("jumpStatus", jumpStatus);
        values.put("jumpReason", jumpReason);
        values.put("jumpOperateTime", TimeUtil.formatTime(System.currentTimeMillis()));
        return values;
    }

    /**
     * Builds the single-column change used by updateForSpotUploadStatus.
     */
    private ContentValues setValuesForSpotUploadStatus(int isFailUpload) {
        ContentValues values = new ContentValues();
        values.put("isFailUpload", isFailUpload);
        return values;
    }

    /**
     * The inverse of setValuesForSpot. needPhoto becomes true only for a stored 1, other1 fills
     * instructions, and limitTime is read as a long into limitTimes.
     */
    private PatrolSpotItem parseToModelForSpot(Cursor cursor) {
        PatrolSpotItem value = new PatrolSpotItem();
        value.patrolInstId = DbAdapterUtil.getCursorStringValues(cursor, "patrolInstId");
        value.spotInstId = DbAdapterUtil.getCursorStringValues(cursor, "spotInstId");
        value.spotName = DbAdapterUtil.getCursorStringValues(cursor, "spotName");
        value.positionName = DbAdapterUtil.getCursorStringValues(cursor, "positionName");
        value.limitTimes = DbAdapterUtil.getCursorLongValues(cursor, "limitTime");
        value.status = DbAdapterUtil.getCursorIntValues(cursor, "status");
        value.spotSeq = DbAdapterUtil.getCursorIntValues(cursor, "spotSeq");
        value.mac = DbAdapterUtil.getCursorStringValues(cursor, "mac");
        value.major = DbAdapterUtil.getCursorStringValues(cursor, "major");
        value.minor = DbAdapterUtil.getCursorStringValues(cursor, "minor");
        value.checkType = DbAdapterUtil.getCursorIntValues(cursor, "checkType");
        value.scheduleStartTime = DbAdapterUtil.getCursorStringValues(cursor, "scheduleStartTime");
        value.scheduleEndTime = DbAdapterUtil.getCursorStringValues(cursor, "scheduleEndTime");
        value.userStartTime = DbAdapterUtil.getCursorStringValues(cursor, "userStartTime");
        value.userEndTime = DbAdapterUtil.getCursorStringValues(cursor, "userEndTime");
        value.needPhoto = DbAdapterUtil.getCursorIntValues(cursor, "needPhoto") == 1;
        value.photoPath = DbAdapterUtil.getCursorStringValues(cursor, "photoPath");
        value.instructions = DbAdapterUtil.getCursorStringValues(cursor, "other1");
        value.orderId = DbAdapterUtil.getCursorStringValues(cursor, "orderId");
        value.isFailUpload = DbAdapterUtil.getCursorIntValues(cursor, "isFailUpload");
        value.jumpStatus = DbAdapterUtil.getCursorIntValues(cursor, "jumpStatus");
        value.jumpReason = DbAdapterUtil.getCursorStringValues(cursor, "jumpReason");
        value.standardPic = DbAdapterUtil.getCursorStringValues(cursor, "standardPic");
        value.checkStatus = DbAdapterUtil.getCursorIntValues(cursor, "checkStatus");
        value.jumpOperateTime = DbAdapterUtil.getCursorStringValues(cursor, "jumpOperateTime");
        return value;
    }

    private ContentValues setValuesForObjectUploadStatus(int isFailUpload) {
        ContentValues values = new ContentValues();
        values.put("isFailUpload", isFailUpload);
        return values;
    }


    @Override
    protected String getTableName() {
        return null;
    }

    @Override
    protected ContentValues setValues(PatrolRouteDetailInfo value) {
        return null;
    }

    @Override
    protected PatrolRouteDetailInfo parseToModel(Cursor cursor) {
        return null;
    }

    /**
     * Every data method calls this again rather than keeping a database handle. It asks DBHelper
     * for the writable database, using the application context from FrameworkInitializer.
     */
    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }
}
