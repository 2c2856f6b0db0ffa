/*
 * Creates and migrates a SQLite database whose file name comes from the current user id and job
 * community id, both read from UserInfoPreferences. A single helper is kept in a static field.
 * getInstance builds it lazily once, getNewInstance closes it and builds another so that a changed
 * user or community opens a different file, and close clears the field. SQLiteOpenHelper calls
 * onCreate when the file has no schema, and onCreate runs every table builder in one transaction.
 * It calls onUpgrade when the stored version is below DB_VERSION, and onUpgrade applies ALTER and
 * CREATE steps for each version. Each private builder concatenates one CREATE TABLE statement and
 * executes it on the database it is given.
 */
package com.jallatro.base.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.framework.lib.log.Logger;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Log tag passed to Logger.e when table creation or a migration step throws.
     */
    private static final String TAG = "DBHelper";

    /**
     * Schema version stored in the database file. Raising it makes SQLiteOpenHelper call onUpgrade
     * with the old number, so each raise needs its own oldVersion block there. The same columns
     * must also go into the create methods, because fresh installs run only onCreate and never
     * reach onUpgrade.
     */
    private static final int    DB_VERSION = 3;
    /**
     * Suffix that follows "<userId>_<communityId>" in the file name. Changing it makes every user
     * open a different, empty file instead of the existing one.
     */
    private static final String DB_NAME    = "_managerV2.db";
    /**
     * Shared helper. It is volatile so that the unlocked first null check in the factories sees a
     * fully constructed object published by another thread (double-checked locking).
     */
    private static volatile DBHelper mDbHelper;

    /**
     * Ids captured when the shared helper is built. The one-argument constructor reads them to
     * form the file name, so they must be assigned before it runs, as both factories do.
     */
    private static String mUserId      = "";
    private static String mCommunityId = "";

    // One database file per user and community.
    public DBHelper(Context context) {
        // With user id "u1" and community id "c9" the name is "u1_c9_managerV2.db". The parts are
        // whatever the static fields hold at the moment of construction, so calling this
        // constructor before either factory has run uses the fields' initial values.
        super(context, mUserId + "_" + mCommunityId + DB_NAME, null, DB_VERSION);
    }

    /**
     * Returns the shared helper and creates it on the first call. Later calls return the same
     * object even if the user or community in UserInfoPreferences has changed since, so code that
     * switches account must call getNewInstance to reach the new file.
     */
    public static DBHelper getInstance(Context context) {
        if (mDbHelper == null) {
            synchronized (DBHelper.class) {
                // This second check, made under the lock, stops two threads that both saw null
                // from each building a helper.
                if (mDbHelper == null) {
                    // The ids are read before construction because the constructor builds the file
                    // name from these static fields, not from parameters.
                    mUserId = UserInfoPreferences.getInstance().getUserId();
                    mCommunityId = UserInfoPreferences.getInstance().getJobCommunityId();
                    mDbHelper = new DBHelper(context);
                }
            }
        }
        // Building the helper does not open the file. The database is created or upgraded on the
        // first getReadableDatabase or getWritableDatabase call on the returned helper.
        return mDbHelper;
    }

    // Closes the current helper and opens one for the current user and community.
    public static DBHelper getNewInstance(Context context) {
        // The overridden close() sets mDbHelper to null, so the check below finds null and a
        // helper for freshly read ids replaces the old one. If another thread builds a helper in
        // between, that helper is returned instead.
        if (mDbHelper != null) {
            // Closing first releases the open database of the previous user or community before a
            // helper for another file is created.
            mDbHelper.close();
        }
        if (mDbHelper == null) {
            synchronized (DBHelper.class) {
                if (mDbHelper == null) {
                    // Reading the ids again here picks up any user or community change made in
                    // UserInfoPreferences since the last helper was built.
                    mUserId = UserInfoPreferences.getInstance().getUserId();
                    mCommunityId = UserInfoPreferences.getInstance().getJobCommunityId();
                    mDbHelper = new DBHelper(context);
                }
            }
        }
        return mDbHelper;
    }

    /**
     * Opens a database under an explicit name and version, bypassing the per-user name and the
     * shared field. Helpers made this way are not stored in mDbHelper, yet calling close() on one
     * still clears mDbHelper, because close is overridden for every instance.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Same as the four-argument form, plus a DatabaseErrorHandler that SQLiteOpenHelper calls when
     * it detects a corrupt file. The lint annotation silences the API-level warning for this
     * SQLiteOpenHelper constructor.
     */
    @SuppressLint("NewApi")
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Runs when the file has no schema version yet. The tables it creates already contain every
     * column that onUpgrade adds, so a new install starts directly on the version 3 layout.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All CREATE statements share one transaction, so if any of them throws, none is
        // committed. The exception is only logged, and onCreate returns normally.
        db.beginTransaction();
        try {
            // No table declares a foreign key to another, so the order of these calls does not
            // affect the result. Each builder issues a plain CREATE TABLE without IF NOT EXISTS,
            // so an existing table with the same name makes the whole batch roll back.
            createTableType(db);
            createTableMenu(db);
            createTableMessage(db);
            createTableDoor(db);
            createTableEquipment(db);
            createTablePatrolDetail(db);
            createTablePatrolSpot(db);
            createTableUploadData(db);
            createTableCommunityBuildData(db);
            createTableOrderBaseInfo(db);
            createTableOrderSubmitInfo(db);
            createTableOrderTrackInfo(db);
            createTableOrderActionFromInfo(db);
            createTableServiceTemplate(db);
            createTableOrderEntryInfo(db);
            createTableOtherServiceEntryInfo(db);
            createTableOrderBackLog(db);
            createTableInspectTask(db);
            createTableTaskIndexs(db);
            createTableRecordList(db);
            createTableLocalRecord(db);
            createTableUndertakeInspect(db);
            createTableInspectPublicData(db);
            createTableInspectPublicHouseData(db);
            createTableInspectObjectData(db);
            createTableInspectObjectItemData(db);
            createTableInspectInstData(db);
            createTableInspectRecordData(db);
            createTableInspectTransferInfo(db);
            createTableCommunity(db);
            createTableOrderStatuType(db);
            createTableNewMessage(db);
            createTableNewMessageGroup(db);
            // Marks the batch for commit. Without this call, the endTransaction in finally rolls
            // back every table.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "create table exception: " + e.getMessage());
        } finally {
            // Runs on both paths: it commits if the transaction was marked successful and rolls
            // back otherwise.
            db.endTransaction();
        }
    }

    /**
     * The version checks are cumulative guards, not a switch. Upgrading from version 1 runs both
     * blocks in order, and upgrading from version 2 runs only the second. Each block runs in its
     * own transaction, so its statements take effect or roll back together.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            try {
                db.beginTransaction();
                // Adds the column that createTableTaskIndexs declares for new installs. ALTER
                // TABLE ADD in SQLite fills the new column with NULL in existing rows.
                String alterSql = "alter table inspect_indexs_list_info add local_photo_rate TEXT";
                db.execSQL(alterSql);
                // These two tables are created here for databases older than version 2. If either
                // one already exists, the CREATE throws and the whole block rolls back, including
                // the ALTER above.
                createTableRecordList(db);
                createTableLocalRecord(db);
                // Existing backlog rows get NULL for hangTrackFlag, while fresh installs get the
                // column from createTableOrderBackLog.
                alterSql = "alter table tb_order_backlog add hangTrackFlag INTEGER";
                db.execSQL(alterSql);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.e(TAG, "alter table exception: " + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
        if (oldVersion < 3) {
            try {
                db.beginTransaction();
                // SQLite allows ADD COLUMN with NOT NULL only when a non-null default is given, so
                // DEFAULT 0 is required here and fills existing rows with 0. createTableEquipment
                // declares the same definition, so both paths end with identical columns.
                String alterSql = "alter table device_detail add photoFlag INTEGER NOT NULL DEFAULT 0";
                db.execSQL(alterSql);
                alterSql = "alter table device_detail add batchFlag INTEGER NOT NULL DEFAULT 0";
                db.execSQL(alterSql);
                alterSql = "alter table device_detail add upEquipmentInstId TEXT";
                db.execSQL(alterSql);
                alterSql = "alter table device_detail add equipmentTypeCode TEXT";
                db.execSQL(alterSql);
                // ADD COLUMN appends action_type after writable_num, while
                // createTableOrderActionFromInfo declares it after action_name. Column order
                // therefore differs between upgraded and fresh databases, and queries must address
                // these columns by name, not by position.
                alterSql = "alter table tb_order_action_from_info add action_type TEXT";
                db.execSQL(alterSql);

                // Creates the eight inspection tables for databases older than version 3. A
                // failure in any CREATE or ALTER in this block rolls all of them back together
                // with the ALTERs above.
                createTableUndertakeInspect(db);
                createTableInspectPublicData(db);
                createTableInspectPublicHouseData(db);
                createTableInspectObjectData(db);
                createTableInspectObjectItemData(db);
                createTableInspectInstData(db);
                createTableInspectRecordData(db);
                createTableInspectTransferInfo(db);
                // selectedIcon is appended last, which is also where createTableMenu declares it,
                // so menu tables have the same column order on both paths.
                alterSql = "alter table menu add selectedIcon TEXT";
                db.execSQL(alterSql);
                alterSql = "alter table tb_order_backlog add hangConsumeTime INTEGER";
                db.execSQL(alterSql);

                // The community, status-type and message tables for version 3 are created in the
                // same transaction, so they appear only if every step in this block succeeds.
                createTableCommunity(db);
                createTableOrderStatuType(db);
                createTableNewMessage(db);
                createTableNewMessageGroup(db);
                alterSql = "alter table tb_order_backlog add otherSystem INTEGER";
                db.execSQL(alterSql);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.e(TAG, "alter table exception: " + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Builds the message table keyed by msgId. A second insert with an existing msgId violates the
     * primary key unless the caller uses a replace or ignore conflict strategy.
     */
    private void createTableMessage(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("message");
        sql.append(" ( ");
        sql.append("msgId").append(" TEXT PRIMARY KEY, ");
        sql.append("senderId").append(" TEXT, ");
        sql.append("senderName").append(" TEXT, ");
        sql.append("senderHeadImg").append(" TEXT, ");
        sql.append("receiverId").append(" TEXT, ");
        sql.append("title").append(" TEXT, ");
        sql.append("content").append(" TEXT, ");
        sql.append("groupId").append(" TEXT, ");
        sql.append("objectId").append(" TEXT, ");
        sql.append("isSupervise").append(" INTEGER, ");
        sql.append("type").append(" INTEGER, ");
        sql.append("businessType").append(" INTEGER, ");
        sql.append("messageStatus").append(" INTEGER, ");
        sql.append("updateTime").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * _id INTEGER PRIMARY KEY is an alias of SQLite's rowid, so an insert that leaves it null gets
     * the next rowid automatically. The separate text id column has no uniqueness constraint.
     */
    private void createTableType(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("type");
        sql.append(" ( ");
        sql.append("_id").append(" INTEGER PRIMARY KEY, ");
        sql.append("id").append(" TEXT, ");
        sql.append("name").append(" TEXT, ");
        sql.append("value").append(" TEXT, ");
        sql.append("type").append(" INTEGER ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds the menu table with a rowid-alias _id. menuId and parentMenuId are plain INTEGER
     * columns with no constraint linking them.
     */
    private void createTableMenu(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("menu");
        sql.append(" ( ");
        sql.append("_id").append(" INTEGER PRIMARY KEY, ");
        sql.append("menuId").append(" INTEGER, ");
        sql.append("parentMenuId").append(" INTEGER, ");
        sql.append("name").append(" TEXT, ");
        sql.append("icon").append(" TEXT, ");
        sql.append("linkType").append(" INTEGER, ");
        sql.append("url").append(" TEXT, ");
        sql.append("orderNo").append(" INTEGER, ");
        sql.append("callUrl").append(" TEXT, ");
        sql.append("rescode").append(" TEXT, ");
        sql.append("menuTreeIds").append(" TEXT, ");
        sql.append("selectedIcon").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * With AUTOINCREMENT, SQLite never reuses an _id from a deleted row, and it tracks the highest
     * value in its sqlite_sequence table.
     */
    private void createTableDoor(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("door");
        sql.append(" ( ");
        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("doorId").append(" INTEGER, ");
        sql.append("doorType").append(" INTEGER, ");
        sql.append("buildId").append(" INTEGER, ");
        sql.append("buildName").append(" TEXT, ");
        sql.append("communityId").append(" TEXT, ");
        sql.append("name").append(" TEXT, ");
        sql.append("flag").append(" INTEGER, ");
        sql.append("description").append(" TEXT, ");
        sql.append("doorIdStr").append(" TEXT, ");
        sql.append("ssid").append(" TEXT, ");
        sql.append("deviceType").append(" TEXT, ");
        sql.append("deviceid").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds order_list keyed by orderId. status is TEXT while orderType, urgent and hasRedPoint
     * are INTEGER, so filters on status compare text values.
     */
    private void createTableOrderList(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("order_list");
        sql.append(" ( ");
        sql.append("orderId").append(" TEXT PRIMARY KEY, ");
        sql.append("templateInstName").append(" TEXT, ");
        sql.append("remark").append(" TEXT, ");
        sql.append("orderType").append(" INTEGER, ");
        sql.append("isSupervise").append(" INTEGER, ");
        sql.append("displayType").append(" INTEGER, ");
        sql.append("urgent").append(" INTEGER, ");
        sql.append("status").append(" TEXT, ");
        sql.append("updateDate").append(" TEXT, ");
        sql.append("createDate").append(" TEXT, ");
        sql.append("seqId").append(" INTEGER, ");
        sql.append("other1").append(" TEXT, ");
        sql.append("other2").append(" TEXT, ");
        sql.append("orderOrigin").append(" TEXT, ");
        sql.append("orderTypeId").append(" INTEGER, ");
        sql.append("orderStatusCode").append(" TEXT, ");
        sql.append("submit").append(" TEXT, ");
        sql.append("phone").append(" TEXT, ");
        sql.append("address").append(" TEXT, ");
        sql.append("community_name").append(" TEXT, ");
        sql.append("community_id").append(" TEXT, ");
        sql.append("hasRedPoint").append(" INTEGER, ");
        sql.append("iscache").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds order_detail with an autoincrement _id, so several rows can share the same orderId
     * and trackId.
     */
    @Deprecated
    private void createTableOrderDetail(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("order_detail");
        sql.append(" ( ");
        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("orderId").append(" TEXT, ");
        sql.append("trackId").append(" TEXT, ");
        sql.append("viewId").append(" INTEGER, ");
        sql.append("paramId").append(" TEXT, ");
        sql.append("viewType").append(" TEXT, ");
        sql.append("title").append(" TEXT, ");
        sql.append("hintContent").append(" TEXT, ");
        sql.append("optional").append(" TEXT, ");
        sql.append("writable").append(" TEXT, ");
        sql.append("readable").append(" TEXT, ");
        sql.append("input_limit").append(" INTEGER, ");
        sql.append("sequence").append(" INTEGER, ");
        sql.append("disGroupId").append(" INTEGER, ");
        sql.append("value").append(" TEXT, ");
        sql.append("expressCode").append(" TEXT, ");
        sql.append("defaultValue").append(" TEXT, ");
        sql.append("errorTip").append(" TEXT, ");
        sql.append("other1").append(" TEXT, ");
        sql.append("other2").append(" TEXT, ");
        sql.append("templateType").append(" TEXT, ");
        sql.append("communityId").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * device_detail has no primary key, so duplicate rows for the same equipmentInstId are
     * allowed. The flag columns are NOT NULL DEFAULT 0, so rows inserted without them read back as
     * 0, not null. The last four columns match what the version 3 upgrade adds.
     */
    private void createTableEquipment(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("device_detail");
        sql.append(" ( ");
        sql.append("planDetailId").append(" TEXT, ");
        sql.append("equipmentInstId").append(" TEXT, ");
        sql.append("equipmentDtInstId").append(" TEXT, ");
        sql.append("code").append(" TEXT, ");
        sql.append("name").append(" TEXT, ");
        sql.append("organName").append(" TEXT, ");
        sql.append("address").append(" TEXT, ");
        sql.append("dealTime").append(" TEXT, ");
        sql.append("brandName").append(" TEXT, ");
        sql.append("price").append(" TEXT, ");
        sql.append("supplierName").append(" TEXT, ");
        sql.append("modelId").append(" TEXT, ");
        sql.append("remark").append(" TEXT, ");
        sql.append("dtType1000").append(" INTEGER, ");
        sql.append("dtType2000").append(" INTEGER, ");
        sql.append("dtType3000").append(" INTEGER, ");
        sql.append("detailDelFlag").append(" INTEGER, ");
        sql.append("innerEquipmentId").append(" TEXT, ");
        sql.append("buildId").append(" INTEGER, ");
        sql.append("unitId").append(" INTEGER, ");
        sql.append("floor").append(" INTEGER, ");
        sql.append("houseId").append(" INTEGER, ");
        sql.append("orderId").append(" TEXT, ");
        sql.append("isOffLineOper").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("isFailUpload").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("checkFlag").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("checkType").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("checkTime").append(" TEXT, ");
        sql.append("mac").append(" TEXT, ");
        sql.append("major").append(" TEXT, ");
        sql.append("minor").append(" TEXT, ");
        sql.append("photoFlag").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("batchFlag").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("upEquipmentInstId").append(" TEXT, ");
        sql.append("equipmentTypeCode").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds patrol_detail keyed by patrolInstId. The offline, upload and interval columns are NOT
     * NULL with default 0, so omitted values read back as 0.
     */
    private void createTablePatrolDetail(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("patrol_detail");
        sql.append(" ( ");
        sql.append("patrolInstId").append(" TEXT PRIMARY KEY, ");
        sql.append("routeName").append(" TEXT, ");
        sql.append("startTime").append(" TEXT, ");
        sql.append("endTime").append(" TEXT, ");
        sql.append("serverTime").append(" TEXT, ");
        sql.append("ordered").append(" INTEGER, ");
        sql.append("other1").append(" TEXT, ");
        sql.append("orderId").append(" TEXT, ");
        sql.append("isOffLineOper").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("isFailUpload").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("jumpReasonList").append(" TEXT, ");
        sql.append("uploadFlag").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("uploadIntervalTime").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("forceCloseTime").append(" TEXT, ");
        sql.append("timeLimit").append(" TEXT, ");
        sql.append("organId").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds patrol_spot keyed by spotInstId. Its patrolInstId column links each spot to a
     * patrol_detail row by value only, with no foreign key, so deleting a patrol leaves its spots
     * in place.
     */
    private void createTablePatrolSpot(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("patrol_spot");
        sql.append(" ( ");
        sql.append("spotInstId").append(" TEXT PRIMARY KEY, ");
        sql.append("patrolInstId").append(" TEXT, ");
        sql.append("spotName").append(" TEXT, ");
        sql.append("positionName").append(" TEXT ,");
        sql.append("status").append(" INTEGER, ");
        sql.append("spotSeq").append(" INTEGER, ");
        sql.append("mac").append(" TEXT, ");
        sql.append("major").append(" TEXT, ");
        sql.append("minor").append(" TEXT, ");
        sql.append("checkType").append(" INTEGER, ");
        sql.append("scheduleStartTime").append(" TEXT, ");
        sql.append("scheduleEndTime").append(" TEXT, ");
        sql.append("userStartTime").append(" TEXT, ");
        sql.append("userEndTime").append(" TEXT, ");
        sql.append("needPhoto").append(" INTEGER, ");
        sql.append("photoPath").append(" TEXT, ");
        sql.append("limitTime").append(" TEXT, ");
        sql.append("other1").append(" TEXT, ");
        sql.append("orderId").append(" TEXT, ");
        sql.append("isOffLineOper").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("isFailUpload").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("jumpStatus").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("jumpReason").append(" TEXT, ");
        sql.append("standardPic").append(" TEXT, ");
        sql.append("checkStatus").append(" TEXT, ");
        sql.append("jumpOperateTime").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds patrol_object with no primary key, so repeated inserts of the same spotDetailId
     * produce duplicate rows.
     */
    @Deprecated
    private void createTablePatrolObject(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("patrol_object");
        sql.append(" ( ");
        sql.append("patrolInstId").append(" TEXT, ");
        sql.append("spotInstId").append(" TEXT, ");
        sql.append("spotDetailId").append(" TEXT, ");
        sql.append("spotDetailName").append(" TEXT, ");
        sql.append("templateId").append(" TEXT, ");
        sql.append("templateInstId").append(" TEXT, ");
        sql.append("other1").append(" TEXT, ");
        sql.append("orderId").append(" TEXT, ");
        sql.append("isOffLineOper").append(" INTEGER NOT NULL DEFAULT 0, ");
        sql.append("isFailUpload").append(" INTEGER NOT NULL DEFAULT 0 ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * upload_data has no key, so one orderId can have any number of rows, told apart only by
     * logicId, type and key.
     */
    private void createTableUploadData(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("upload_data");
        sql.append(" ( ");
        sql.append("orderId").append(" TEXT, ");
        sql.append("logicId").append(" TEXT, ");
        sql.append("type").append(" TEXT, ");
        sql.append("key").append(" TEXT, ");
        sql.append("value").append(" TEXT, ");
        sql.append("fileType").append(" INTEGER, ");
        sql.append("status").append(" INTEGER, ");
        sql.append("other").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * The rowid-alias id gives one row per id. A plain insert with an existing id violates the
     * primary key.
     */
    private void createTableCommunityBuildData(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("community_build");
        sql.append(" ( ");
        sql.append("id").append(" INTEGER PRIMARY KEY, ");
        sql.append("data").append(" TEXT, ");
        sql.append("other1").append(" TEXT, ");
        sql.append("other2").append(" TEXT, ");
        sql.append("other3").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds order_template_list with no primary key, so the same templateInstId can appear more
     * than once.
     */
    private void createTableOrderTemplateData(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("order_template_list");
        sql.append(" ( ");
        sql.append("templateId").append(" TEXT, ");
        sql.append("templateInstId").append(" TEXT, ");
        sql.append("templateName").append(" TEXT, ");
        sql.append("templateInstName").append(" TEXT, ");
        sql.append("templateIcon").append(" TEXT, ");
        sql.append("templateInstIcon").append(" TEXT, ");
        sql.append("templateInstType").append(" TEXT, ");
        sql.append("is_child").append(" INTEGER, ");
        sql.append("other1").append(" TEXT, ");
        sql.append("other2").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds order_track_info with no key, holding any number of rows per orderId and trackId.
     */
    @Deprecated
    private void createTableOrderTrack(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("order_track_info");
        sql.append(" ( ");
        sql.append("orderId").append(" TEXT, ");
        sql.append("trackId").append(" TEXT, ");
        sql.append("commentId").append(" TEXT, ");
        sql.append("parId").append(" TEXT, ");
        sql.append("dateTime").append(" TEXT, ");
        sql.append("content").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds order_base_info keyed by orderId, with contact and house fields as separate columns.
     */
    @Deprecated
    private void createTableOrderBase(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("order_base_info");
        sql.append(" ( ");
        sql.append("orderId").append(" TEXT PRIMARY KEY, ");
        sql.append("userName").append(" TEXT, ");
        sql.append("contactTel").append(" TEXT, ");
        sql.append("houseInfo").append(" TEXT, ");
        sql.append("orderSource").append(" TEXT, ");
        sql.append("channel").append(" INTEGER, ");
        sql.append("createDate").append(" TEXT, ");
        sql.append("isSupervise").append(" INTEGER, ");
        sql.append("trackName").append(" TEXT, ");
        sql.append("organName").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds tb_order_base_info. categroy_id is declared INT, which SQLite gives the same INTEGER
     * affinity as INTEGER. Each order_id has at most one row, and the full record sits in the
     * order_base_info TEXT column.
     */
    private void createTableOrderBaseInfo(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("tb_order_base_info");
        sql.append(" ( ");
        sql.append("order_id").append(" TEXT PRIMARY KEY, ");
        sql.append("organ_id").append(" TEXT, ");
        sql.append("order_track_id").append(" TEXT, ");
        sql.append("order_template_type").append(" TEXT, ");
        sql.append("order_busi_type").append(" TEXT, ");
        sql.append("categroy_id").append(" INT, ");
        sql.append("order_base_info").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds tb_order_action_from_info with no key, so one order_id and track_id pair can hold
     * several action rows.
     */
    private void createTableOrderActionFromInfo(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("tb_order_action_from_info");
        sql.append(" ( ");
        sql.append("order_id").append(" TEXT, ");
        sql.append("track_id").append(" TEXT, ");
        sql.append("action_code").append(" TEXT, ");
        sql.append("action_name").append(" TEXT, ");
        sql.append("action_type").append(" TEXT, ");
        sql.append("template_from_list").append(" TEXT, ");
        sql.append("template_entry_value").append(" TEXT, ");
        sql.append("writable_num").append(" INTEGER ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds tb_order_submit_info with one row per order_id. Saving again for the same order needs
     * an update or a replace insert.
     */
    private void createTableOrderSubmitInfo(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("tb_order_submit_info");
        sql.append(" ( ");
        sql.append("order_id").append(" TEXT PRIMARY KEY, ");
        sql.append("order_submit_info").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds tb_order_track_info with one row per order_id, holding the whole track in a single
     * TEXT column.
     */
    private void createTableOrderTrackInfo(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("tb_order_track_info");
        sql.append(" ( ");
        sql.append("order_id").append(" TEXT PRIMARY KEY, ");
        sql.append("order_track_info").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds tb_service_template with one row per template_inst_id, holding the list in a single
     * TEXT column.
     */
    private void createTableServiceTemplate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("tb_service_template");
        sql.append(" ( ");
        sql.append("template_inst_id").append(" TEXT PRIMARY KEY, ");
        sql.append("template_list").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds tb_service_entry_info with no primary key, so several entries per template_inst_id
     * can coexist.
     */
    private void createTableOrderEntryInfo(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("tb_service_entry_info");
        sql.append(" ( ");
        sql.append("template_inst_id").append(" TEXT, ");
        sql.append("template_detail").append(" TEXT, ");
        sql.append("template_entry_value").append(" TEXT, ");
        sql.append("selected_busi_type").append(" TEXT, ");
        sql.append("selected_date").append(" TEXT, ");
        sql.append("selected_times").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds tb_other_service_entry_info with no key, so rows are located by logic_id and order_id
     * values.
     */
    private void createTableOtherServiceEntryInfo(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("tb_other_service_entry_info");
        sql.append(" ( ");
        sql.append("logic_id").append(" TEXT, ");
        sql.append("order_id").append(" TEXT, ");
        sql.append("logic_type").append(" TEXT, ");
        sql.append("template_detail").append(" TEXT, ");
        sql.append("template_entry_value").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds tb_order_backlog with one row per serviceOrderId. It mixes INT and INTEGER, which
     * share an affinity in SQLite. The last three columns appear in the same order the version 2
     * and version 3 upgrades append them.
     */
    private void createTableOrderBackLog(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("tb_order_backlog");
        sql.append(" ( ");
        sql.append("serviceOrderId").append(" TEXT PRIMARY KEY, ");
        sql.append("trackId").append(" TEXT, ");
        sql.append("organId").append(" TEXT, ");
        sql.append("organName").append(" TEXT, ");
        sql.append("userId").append(" TEXT, ");
        sql.append("contactName").append(" TEXT, ");
        sql.append("contactTel").append(" TEXT, ");
        sql.append("createTime").append(" TEXT, ");
        sql.append("templateId").append(" TEXT, ");
        sql.append("templateName").append(" TEXT, ");
        sql.append("templateDifId").append(" TEXT, ");
        sql.append("templateInstName").append(" TEXT, ");
        sql.append("busiTypeName").append(" TEXT, ");
        sql.append("houseInfo").append(" TEXT, ");
        sql.append("chanel").append(" INT, ");
        sql.append("categoryId").append(" INT, ");
        sql.append("remark").append(" TEXT, ");
        sql.append("evalue").append(" TEXT, ");
        sql.append("evalueInfo").append(" TEXT, ");
        sql.append("resultCode").append(" TEXT, ");
        sql.append("resultCodeName").append(" TEXT, ");
        sql.append("supflag").append(" INT, ");
        sql.append("suptype").append(" TEXT, ");
        sql.append("superviseUserIds").append(" TEXT, ");
        sql.append("superviseUserNames").append(" TEXT, ");
        sql.append("urgentLevel").append(" TEXT, ");
        sql.append("checkType").append(" TEXT, ");
        sql.append("hasCache").append(" INT, ");
        sql.append("hasRedPoint").append(" INT, ");
        sql.append("hangStatus").append(" INT, ");
        sql.append("dealClass").append(" INT, ");
        sql.append("scoreFlag").append(" INT, ");
        sql.append("createTimeMillis").append(" INTEGER, ");
        sql.append("sourceType").append(" TEXT, ");
        sql.append("trackBeginTime").append(" INTEGER, ");
        sql.append("overTimeConf").append(" TEXT, ");
        sql.append("hangTrackFlag").append(" INTEGER, ");
        sql.append("hangConsumeTime").append(" INTEGER, ");
        sql.append("otherSystem").append(" INTEGER ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds inspect_task_info with one row per user_id, holding the task list in a single TEXT
     * column.
     */
    private void createTableInspectTask(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("inspect_task_info");
        sql.append(" ( ");
        sql.append("user_id").append(" TEXT PRIMARY KEY, ");
        sql.append("inspect_tasks_info").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds inspect_indexs_list_info with one row per task_id. local_photo_rate is last, matching
     * where the version 2 ALTER appends it.
     */
    private void createTableTaskIndexs(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("inspect_indexs_list_info");
        sql.append(" ( ");
        sql.append("task_id").append(" TEXT PRIMARY KEY, ");
        sql.append("indexs_entity_info").append(" TEXT, ");
        sql.append("local_photo_rate").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds record_inspect_info with one row per inst_id, holding inspection and order data as
     * text.
     */
    @Deprecated
    private void createTableRecordInspect(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("record_inspect_info");
        sql.append(" ( ");
        sql.append("inst_id").append(" TEXT PRIMARY KEY, ");
        sql.append("inspect_data").append(" TEXT, ");
        sql.append("order_data").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds scene_record_info keyed by record_id. The same CREATE runs from the version 2 upgrade
     * path.
     */
    private void createTableRecordList(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("scene_record_info");
        sql.append(" ( ");
        sql.append("record_id").append(" TEXT PRIMARY KEY, ");
        sql.append("standard_id").append(" TEXT, ");
        sql.append("inst_id").append(" TEXT, ");
        sql.append("record_data").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds local_record_info with an autoincrement key, so one inst_id may have many locally
     * saved records.
     */
    private void createTableLocalRecord(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("local_record_info");
        sql.append(" ( ");
        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("inst_id").append(" TEXT, ");
        sql.append("record_data").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds undertake_inspect_tasks with one row per inspection_task_id. Task data, scope and
     * equipment are stored as TEXT.
     */
    private void createTableUndertakeInspect(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("undertake_inspect_tasks");
        sql.append(" ( ");
        sql.append("inspection_task_id").append(" TEXT PRIMARY KEY, ");
        sql.append("task_data_json").append(" TEXT, ");
        sql.append("inspection_task_scope_list").append(" TEXT, ");
        sql.append("equipment_list_json").append(" TEXT, ");
        sql.append("task_save_status").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds public_inspect_data with one row per community_id, keeping each list in its own TEXT
     * column.
     */
    private void createTableInspectPublicData(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("public_inspect_data");
        sql.append(" ( ");
        sql.append("community_id").append(" TEXT PRIMARY KEY, ");
        sql.append("build_list").append(" TEXT, ");
        sql.append("order_type_list").append(" TEXT, ");
        sql.append("plant_template_ices_list").append(" TEXT, ");
        sql.append("pub_area_res_list").append(" TEXT, ");
        sql.append("parking_place_list").append(" TEXT, ");
        sql.append("blank_list").append(" TEXT, ");
        sql.append("company_list").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds public_inspect_house_data keyed by house_id. The community, build, unit and floor ids
     * are TEXT, so comparisons against them are text comparisons.
     */
    private void createTableInspectPublicHouseData(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("public_inspect_house_data");
        sql.append(" ( ");
        sql.append("house_id").append(" TEXT PRIMARY KEY, ");
        sql.append("community_id").append(" TEXT, ");
        sql.append("build_id").append(" TEXT, ");
        sql.append("unit_id").append(" TEXT, ");
        sql.append("floor_id").append(" TEXT, ");
        sql.append("house_json_data").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds inspect_object_data with no primary key. Rows link to a task only through the
     * inspection_task_id value.
     */
    private void createTableInspectObjectData(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("inspect_object_data");
        sql.append(" ( ");
        sql.append("inspection_object_id").append(" TEXT, ");
        sql.append("inspection_task_id").append(" TEXT, ");
        sql.append("inspection_type_code").append(" TEXT, ");
        sql.append("object_data_json").append(" TEXT, ");
        sql.append("equip_attr_list").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds inspect_object_item_data with no key. Each item row carries both its object id and
     * its task id, so a query can filter on either.
     */
    private void createTableInspectObjectItemData(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("inspect_object_item_data");
        sql.append(" ( ");
        sql.append("item_id").append(" TEXT, ");
        sql.append("inspection_object_id").append(" TEXT, ");
        sql.append("inspection_task_id").append(" TEXT, ");
        sql.append("item_data_json").append(" TEXT, ");
        sql.append("standard_list").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds inspect_inst_data with no key. seq is the only INTEGER column, and both the old and
     * new instance data are stored as text side by side.
     */
    private void createTableInspectInstData(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("inspect_inst_data");
        sql.append(" ( ");
        sql.append("inspection_inst_id").append(" TEXT, ");
        sql.append("inspection_task_id").append(" TEXT, ");
        sql.append("inspection_object_id").append(" TEXT, ");
        sql.append("inst_save_status").append(" TEXT, ");
        sql.append("is_absence_upload").append(" TEXT, ");
        sql.append("absence_status").append(" TEXT, ");
        sql.append("inst_data_json").append(" TEXT, ");
        sql.append("new_inst_data_json").append(" TEXT, ");
        sql.append("seq").append(" INTEGER ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds inspect_record_data with one row per inspection_record_id. Offline and online record
     * data sit in separate TEXT columns.
     */
    private void createTableInspectRecordData(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("inspect_record_data");
        sql.append(" ( ");
        sql.append("inspection_record_id").append(" TEXT PRIMARY KEY, ");
        sql.append("inspection_inst_id").append(" TEXT, ");
        sql.append("inspection_standard_id").append(" TEXT, ");
        sql.append("inspection_status").append(" TEXT, ");
        sql.append("inspection_task_id").append(" TEXT, ");
        sql.append("record_save_status").append(" TEXT, ");
        sql.append("image_paths_json").append(" TEXT, ");
        sql.append("offline_record_data_json").append(" TEXT, ");
        sql.append("online_record_data_json").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds inspect_transfer_info with an autoincrement key, so each transfer action adds a row.
     * transfer_size is stored as TEXT.
     */
    private void createTableInspectTransferInfo(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("inspect_transfer_info");
        sql.append(" ( ");
        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append("inspection_task_id").append(" TEXT, ");
        sql.append("inspection_task_name").append(" TEXT, ");
        sql.append("transfer_action").append(" TEXT, ");
        sql.append("transfer_date").append(" TEXT, ");
        sql.append("transfer_size").append(" TEXT, ");
        sql.append("transfer_status").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds community_list with no primary key, so inserting the same community_id twice yields
     * duplicate rows.
     */
    private void createTableCommunity(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("community_list");
        sql.append(" ( ");
        sql.append("organ_id").append(" TEXT, ");
        sql.append("name").append(" TEXT, ");
        sql.append("community_id").append(" TEXT, ");
        sql.append("py_name").append(" TEXT, ");
        sql.append("py_start").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds order_status_type with no key, so duplicate result_code rows are possible.
     */
    private void createTableOrderStatuType(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("order_status_type");
        sql.append(" ( ");
        sql.append("result_code").append(" TEXT, ");
        sql.append("result_code_name").append(" TEXT, ");
        sql.append("number").append(" INTEGER ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds message_v2 keyed by message_id. Its times are INTEGER columns, and group_id matches
     * message_group rows by value only.
     */
    private void createTableNewMessage(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("message_v2");
        sql.append(" ( ");
        sql.append("message_id").append(" TEXT PRIMARY KEY, ");
        sql.append("title").append(" TEXT, ");
        sql.append("content").append(" TEXT, ");
        sql.append("content_type").append(" INT, ");
        sql.append("banner").append(" TEXT, ");
        sql.append("url").append(" TEXT, ");
        sql.append("extra").append(" TEXT, ");
        sql.append("invalid_time").append(" INTEGER, ");
        sql.append("create_time").append(" INTEGER, ");
        sql.append("group_id").append(" TEXT, ");
        sql.append("remark").append(" TEXT ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Builds message_group with one row per group_id. unread_count and update_time are integers.
     */
    private void createTableNewMessageGroup(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("message_group");
        sql.append(" ( ");
        sql.append("group_id").append(" TEXT PRIMARY KEY, ");
        sql.append("title").append(" TEXT, ");
        sql.append("desc").append(" TEXT, ");
        sql.append("unread_count").append(" INT, ");
        sql.append("update_time").append(" INTEGER ");
        sql.append(" );");
        db.execSQL(sql.toString());
    }

    /**
     * Synchronized on this instance, not on DBHelper.class. After closing the open database it
     * clears the shared field whichever instance is closed, so the next getInstance builds a
     * helper from the ids then stored in UserInfoPreferences.
     */
    @Override
    public synchronized void close() {
        super.close();
        mDbHelper = null;
    }
}
