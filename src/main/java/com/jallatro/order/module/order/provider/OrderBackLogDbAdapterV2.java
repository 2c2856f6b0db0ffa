/*
 * Keeps a local SQLite table of service orders, one row per serviceOrderId, and answers the list,
 * filter and badge queries built on it. Reads and writes go through the inherited
 * AbstractDbAdapter helpers; setValues and parseToModel map between OrderInfoV2 fields and columns
 * of the same name. Several filters share one set of rules: a resultCode, where the hang and deal
 * codes match extra rows; a categoryId, where 4 and 6 match exactly and other non-zero ids exclude
 * both; a createTimeMillis window; and an OR list of templateDifId values. The screening-list
 * builders use queryRedPointOrderTypeIds and prepend a synthetic total entry.
 */
package com.jallatro.order.module.order.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.framework.lib.db.DbAdapterUtil;
import com.framework.lib.log.Logger;
import com.framework.lib.util.SqlFilter;
import com.jallatro.base.db.DBHelper;
import com.jallatro.order.module.order.model.OrderInfoV2;
import com.jallatro.order.module.order.model.OrderSreeningEntity;
import com.jallatro.order.module.order.model.OrderStatusFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the tb_order_backlog table; get it through getInstance so every caller shares one
 * instance.
 */
public class OrderBackLogDbAdapterV2 extends AbstractDbAdapter<OrderInfoV2> {

    /**
     * Volatile, so the double-checked lock in getInstance never hands another thread a reference
     * to an instance that is still being constructed.
     */
    private static volatile OrderBackLogDbAdapterV2 sSingleton;

    /**
     * Lazily creates the singleton; the second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static OrderBackLogDbAdapterV2 getInstance() {
        if (sSingleton == null) {
            synchronized (OrderBackLogDbAdapterV2.class) {
                if (sSingleton == null) {
                    sSingleton = new OrderBackLogDbAdapterV2();
                }
            }
        }
        return sSingleton;
    }

    @Override
    public int batchInsert(List<OrderInfoV2> list) {
        return super.batchInsert(list);
    }

    @Override
    public long insert(OrderInfoV2 orderInfoV2) {
        return super.insert(orderInfoV2);
    }

    /**
     * Deletes by primary order id and returns the count the base delete reports; an id with no row
     * deletes nothing.
     */
    public int deleteByOrderId(String serviceOrderId){
        return super.delete("serviceOrderId=?", new String[]{serviceOrderId});
    }

    /**
     * Returns the single row for this order id as read by the base queryOne, with no sort order.
     */
    public OrderInfoV2 queryOne(String serviceOrderId){
        return super.queryOne("serviceOrderId=?", new String[]{serviceOrderId}, null);
    }

    /**
     * Returns -1 for a null model so callers can tell "no input" from an update that matched zero
     * rows; otherwise passes the whole model to the base update keyed on serviceOrderId.
     */
    public int updateOne(OrderInfoV2 info) {
        return null == info ? -1 : super.update(info, "serviceOrderId=?", new String[]{info.serviceOrderId});
    }

    /**
     * True when at least one row carries this serviceOrderId.
     */
    public boolean isExist(String serviceOrderId){
        return super.isExist("serviceOrderId = ?", new String[]{serviceOrderId});
    }

    /**
     * Writes only the hasRedPoint column for this order and leaves every other column as stored;
     * returns -1 for a null model.
     */
    public int updateRedPoint(OrderInfoV2 info) {
        return null == info ? -1 : super.update(setValuesForRedPoint(info), "serviceOrderId=?", new String[]{info.serviceOrderId});
    }

    /**
     * 通过 @OrderInfo 获取 ContentValues
     */
    public ContentValues setValuesForRedPoint(OrderInfoV2 info) {
        // Holds just one column, so an update with these values cannot overwrite other fields; the
        // flag is stored as 1 or 0, the encoding parseToModel and the red-point queries expect.
        ContentValues values = new ContentValues();
        values.put("hasRedPoint", info.hasRedPoint?1:0);
        return values;
    }

    /**
     * 获取有红点工单id列表
     */
    public List<String> queryHasRedPointOrders(){
        // Stays null if the query throws or yields no cursor, so callers must tell null (failure)
        // from an empty list (no flagged orders).
        List<String> list = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSqLiteDatabase();
            // Selects only the id column, bound to "1", matching the 1/0 encoding written by
            // setValues and setValuesForRedPoint.
            cursor = db.query(getTableName(), new String[]{"serviceOrderId"},
                    "hasRedPoint = ?", new String[]{"1"}, null,
                    null, null);
            if (null != cursor) {
                list = new ArrayList<String>();
                // Puts the cursor before the first row, so the first moveToNext lands on row 0 and
                // no row is skipped.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(DbAdapterUtil.getCursorStringValues(cursor, "serviceOrderId"));
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; the method then returns whatever list was built,
            // null if the failure came before the cursor existed.
            Logger.d("AbstractDbAdapter", e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        // Any rows added before a mid-loop error are kept in the returned list.
        return list;
    }

    /**
     * 更新有缓存工单的缓存状态
     */
    public boolean updateOrderCacheStatus(String orderids, String isCache) {
        // Both inputs are filtered before the emptiness check, so a value the filter reduces to
        // empty returns false without touching the database.
        orderids = SqlFilter.tranSQLInject(orderids);
        isCache = SqlFilter.tranSQLInject(isCache);
        if (TextUtils.isEmpty(orderids) || TextUtils.isEmpty(isCache)) {
            return false;
        }
        try {
            SQLiteDatabase db = getSqLiteDatabase();
            // orderids is spliced unchanged inside "in (...)", so it must already be a
            // comma-separated list in SQL form; isCache is spliced as the literal value, for
            // example "1" gives "set hasCache = 1".
            String sql = "update " + getTableName() + " set hasCache = " + isCache + " where " +
                    "serviceOrderId in (" + orderids + ")";
            // The whole statement passes through the filter once more before execSQL runs it.
            db.execSQL(SqlFilter.tranSQLInject(sql));
            // True means the statement ran without an exception, not that any row changed.
            return true;
        } catch (Exception e) {
            Logger.d("AbstractDbAdapter", e.getMessage());
        }
        return false;
    }

    /**
     * 获取有缓存工单列表
     */
    public List<String> queryCacheOrders() {
        // Mirrors queryHasRedPointOrders on the hasCache column: null on failure, empty list when
        // no row has hasCache = 1.
        List<String> list = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSqLiteDatabase();
            cursor = db.query(getTableName(), new String[]{"serviceOrderId"},
                    "hasCache = ?", new String[]{"1"}, null,
                    null, null);
            if (null != cursor) {
                list = new ArrayList<String>();
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(DbAdapterUtil.getCursorStringValues(cursor, "serviceOrderId"));
                }
            }
        } catch (Exception e) {
            Logger.d("AbstractDbAdapter", e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * 获取有红点的订单业务类型
     *
     * @param orderType 1：待接单的订单  2：非待接单的订单  其他：全部
     */
    public ArrayList<String> queryRedPointOrderTypeIds(int orderType) {
        // Null on error or no cursor; otherwise a list of distinct templateDifId values from
        // flagged rows.
        ArrayList<String> typeDatas = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSqLiteDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select templateDifId from " + getTableName() + " where hasRedPoint =1");
            // orderType 1 keeps only resultCode NODE_DS_TAKE, 2 keeps all other codes, and any
            // other value adds no condition; the 3 passed by queryOrderTypeListByCategoryId lands
            // in the default branch.
            switch (orderType) {
                case 1:
                    sql.append(" and ").append("resultCode ='NODE_DS_TAKE'");
                    break;
                case 2:
                    sql.append(" and ").append("resultCode !='NODE_DS_TAKE'");
                    break;
                default:
                    break;
            }
            cursor = db.rawQuery(sql.toString(), null);
            if (null != cursor) {
                typeDatas = new ArrayList<String>();
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String typeId = DbAdapterUtil.getCursorStringValues(cursor, "templateDifId");
                    // The contains check keeps each template id once and in first-seen order; for
                    // example rows A, B, A give [A, B].
                    if (!typeDatas.contains(typeId)) {
                        typeDatas.add(typeId);
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("AbstractDbAdapter", e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return typeDatas;
    }

    /**
     * 通过 resultCode 来查找是否存在含有红点的数据
     */
    public boolean isRedPointByResultCode(String resulteCode, int categoryId){
        // Builds the WHERE clause piece by piece; each later piece adds " AND " only when earlier
        // text exists, so no clause starts with a dangling AND.
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (resulteCode != null) {
            // For the hang code, a row with hangStatus 2 matches whatever its resultCode, so
            // hang-status rows count under it.
            if ("NODE_DS_HANG".equalsIgnoreCase(resulteCode)){
                selection.append("(").append("resultCode").append(" =? ");
                selection.append(" OR ").append("hangStatus").append(" =2) ");
                args.add(resulteCode);
            } else {
                // The deal code also matches the two literal pay codes; for every non-hang code,
                // the AND hangStatus != 2 below keeps hang-status rows out of the count.
                if ("NODE_DS_DEAL".equalsIgnoreCase(resulteCode)){
                    selection.append("((").append("resultCode").append(" =? ");
                    selection.append(" OR ").append("resultCode").append(" ='NODE_DS_PAY' ");
                    selection.append(" OR ").append("resultCode").append(" ='NODE_DS_PAID_NEW') ");
                } else {
                    selection.append("(").append("resultCode").append(" =? ");
                }
                // Closes the group opened above; the closing parenthesis here pairs with the
                // single opening parenthesis of the non-deal branch or the outer one of the deal
                // branch.
                selection.append(" AND ").append("hangStatus").append(" !=2) ");
                args.add(resulteCode);
            }
        }

        // Zero means no category filter; categoryId is appended as a number, not bound as an
        // argument.
        if (0 != categoryId){
            if (0 < selection.length()) {
                selection.append(" AND ");
            }
            // Example: 4 gives "categoryId = 4"; any other non-zero value, such as 1, gives
            // "(categoryId !=4 AND categoryId !=6)".
            if (4 == categoryId || 6 == categoryId){
                selection.append("categoryId").append(" = ").append(categoryId);
            } else {
                selection.append("(").append("categoryId").append(" !=4 AND ").append("categoryId").append(" !=6)");
            }
        }

        // hasRedPoint = 1 is always the last condition, so with no other filters the clause is
        // just "hasRedPoint =1" and the method asks whether any row is flagged.
        if (0 < selection.length()) {
            selection.append(" AND ");
        }
        selection.append("hasRedPoint").append(" =1");

        // Example: ("NODE_DS_DEAL", 4) checks "((resultCode =? OR resultCode ='NODE_DS_PAY' OR
        // resultCode ='NODE_DS_PAID_NEW') AND hangStatus !=2) AND categoryId = 4 AND hasRedPoint
        // =1" with args ["NODE_DS_DEAL"]; a null argument array is passed when nothing was bound.
        return super.isExist(selection.toString(), args.isEmpty() ? null : args.toArray(new String[args.size()]));
    }

    /**
     * Returns full orders matching an orderType code (1, 2, other) and a template id; null on any
     * error.
     */
    public ArrayList<OrderInfoV2> query(String orderType, String typeId) {
        orderType = SqlFilter.tranSQLInject(orderType);
        typeId = SqlFilter.tranSQLInject(typeId);
        ArrayList<OrderInfoV2> typeDatas = null;
        Cursor cursor = null;
        try {
            // A non-numeric orderType throws here, is caught below and makes the method return
            // null.
            int type = Integer.parseInt(orderType);
            SQLiteDatabase db = getSqLiteDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select * from " + getTableName() + " where ");
            switch (type) {
                case 1:
                    sql.append("resultCode ='NODE_DS_TAKE'");
                    break;
                case 2:
                    sql.append("resultCode !='NODE_DS_TAKE'");
                    break;
                default:
                    // "1=1" keeps "where" valid so the optional template condition can still begin
                    // with " and".
                    sql.append("1=1");
                    break;
            }
            String[] args = null;
            // The sentinel "全部" is the id given to the total entry built by queryOrderTypeList, so
            // choosing that entry skips the template filter; any other value is bound as the
            // single argument.
            if (!"全部".equals(typeId)) {
                sql.append(" and templateDifId =?");
                args = new String[]{typeId};
            }
            // Rows are read with select *, so parseToModel finds every column by name.
            cursor = db.rawQuery(sql.toString(), args);
            if (null != cursor) {
                typeDatas = new ArrayList<OrderInfoV2>();
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    typeDatas.add(parseToModel(cursor));
                }
            }
        } catch (Exception e) {
            Logger.d("AbstractDbAdapter", e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return typeDatas;
    }

    /**
     * 根据工单状态查询工单列表
     */
    public List<OrderInfoV2> queryByStatus(String resultCodeV2, List<String> typeIds, long queryMillis){
        // Unlike isRedPointByResultCode, resultCode matches exactly here, with no hang or deal
        // expansion and no category or red-point filter.
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (resultCodeV2 != null){
            selection.append("resultCode").append(" =? ");
            args.add(resultCodeV2);
        }

        if (0L != queryMillis){
            if (0 < selection.length()) {
                selection.append(" AND ");
            }
            // The window upper bound is the clock read while the clause is built; queryMillis is
            // appended as a number, so rows created from queryMillis up to that moment match.
            selection.append("(").append("createTimeMillis").append(" >= ").append(queryMillis).append(" AND ").append("createTimeMillis").append(" <= ").append(System.currentTimeMillis()).append(")");
        }

        // Template ids become an OR group with one bound argument each; a null or empty list adds
        // no template filter.
        if (null != typeIds && !typeIds.isEmpty()){
            if (0 < selection.length()) {
                selection.append(" AND (");
            } else {
                selection.append(" (");
            }
            // Example: [a, b] after a resultCode gives " AND (templateDifId =?  OR templateDifId
            // =? )" and args [code, a, b]; the separator is skipped after the last id.
            for (int i = 0; i < typeIds.size(); i++) {
                selection.append("templateDifId").append(" =? ");
                if (i != typeIds.size() - 1) {
                    selection.append(" OR ");
                }
                args.add(typeIds.get(i));
            }
            selection.append(")");
        }

        // Arguments are collected in the same order as their placeholders: resultCode first, then
        // template ids.
        return query(selection.toString(), args.isEmpty() ? null : args.toArray(new String[args.size()]), null);
    }

    /**
     * 根据工单节点与分类id查询工单
     */
    public List<OrderInfoV2> queryByStatusAndCategoryId(String resultCodeV2, List<String> typeIds, int categoryId){
        // Same resultCode and category rules as isRedPointByResultCode, plus the template OR
        // group, but without the red-point condition.
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (resultCodeV2 != null) {
            if ("NODE_DS_HANG".equalsIgnoreCase(resultCodeV2)){
                selection.append("(").append("resultCode").append(" =? ");
                selection.append(" OR ").append("hangStatus").append(" =2) ");
                args.add(resultCodeV2);
            } else {
                if ("NODE_DS_DEAL".equalsIgnoreCase(resultCodeV2)){
                    selection.append("((").append("resultCode").append(" =? ");
                    selection.append(" OR ").append("resultCode").append(" ='NODE_DS_PAY' ");
                    selection.append(" OR ").append("resultCode").append(" ='NODE_DS_PAID_NEW') ");
                } else {
                    selection.append("(").append("resultCode").append(" =? ");
                }
                selection.append(" AND ").append("hangStatus").append(" !=2) ");
                args.add(resultCodeV2);
            }
        }

        // Zero skips the category filter; 4 or 6 match exactly, other values exclude both.
        if (0 != categoryId){
            if (0 < selection.length()) {
                selection.append(" AND ");
            }
            if (4 == categoryId || 6 == categoryId){
                selection.append("categoryId").append(" = ").append(categoryId);
            } else {
                selection.append("(").append("categoryId").append(" !=4 AND ").append("categoryId").append(" !=6)");
            }
        }

        // Same OR-group construction as in queryByStatus.
        if (null != typeIds && !typeIds.isEmpty()){
            if (0 < selection.length()) {
                selection.append(" AND (");
            } else {
                selection.append(" (");
            }
            for (int i = 0; i < typeIds.size(); i++) {
                selection.append("templateDifId").append(" =? ");
                if (i != typeIds.size() - 1) {
                    selection.append(" OR ");
                }
                args.add(typeIds.get(i));
            }
            selection.append(")");
        }

        // 挂起工单按 hangTrackFlag 降序排序
        String sortOder = null;
        // Only the hang code gets a sort order; every other code passes null and takes whatever
        // order the base query gives.
        if ("NODE_DS_HANG".equalsIgnoreCase(resultCodeV2)){
            sortOder =  "hangTrackFlag DESC";
        }

        // Returns full OrderInfoV2 rows from the base query.
        return query(selection.toString(), args.isEmpty() ? null : args.toArray(new String[args.size()]), sortOder);
    }


    /**
     * 获取工单业务类型
     *
     * @param orderType 1：待接单的订单  2：非待接单的订单  其他：全部
     */
    public ArrayList<OrderSreeningEntity> queryOrderTypeList(int orderType) {
        ArrayList<OrderSreeningEntity> typeData = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getSqLiteDatabase();
            StringBuilder sb = new StringBuilder();
            // Counts rows per templateDifId as num, next to the template id, name and createTime
            // read from each group; the subquery also exposes rowid as a column for the ordering
            // below.
            sb.append("select count(1) as num").append(" , ").append("templateDifId")
                    .append(" , ").append("templateInstName")
                    .append(" , ").append("createTime")
                    .append(" from ").append("(select *,")
                    .append("rowid").append(" from ").append(getTableName());
            // Same orderType filter as queryRedPointOrderTypeIds, so the counts and red-point
            // flags below cover the same rows.
            switch (orderType) {
                case 1:
                    sb.append(" where ").append("resultCode").append(" ='").append("NODE_DS_TAKE").append("'");
                    break;
                case 2:
                    sb.append(" where ").append("resultCode").append(" !='").append("NODE_DS_TAKE").append("'");
                    break;
                default:
                    break;
            }
            // The inner query is sorted by rowid descending, then grouped by templateDifId, and
            // the groups are ordered by their rowid column ascending.
            sb.append(" order by ").append("rowid").append(" desc)");
            sb.append(" group by ").append("templateDifId");
            sb.append(" order by ").append("rowid").append(" asc");
            cursor = db.rawQuery(sb.toString(), null);
            if (null != cursor) {
                // Fetched with the same orderType so a type shows a red point only if a flagged
                // row of that type falls in this filter.
                ArrayList<String> list = queryRedPointOrderTypeIds(orderType);
                boolean isAddRedPoint = false;
                int num = 0;
                typeData = new ArrayList<OrderSreeningEntity>();
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    OrderSreeningEntity info = parseToModelOrderSreeningEntity(cursor);
                    // Rows with an empty template id are skipped and not added to the total.
                    if (!TextUtils.isEmpty(info.id)) {
                        info.isAddRedPoint = null != list && list.contains(info.id);
                        if (!isAddRedPoint && info.isAddRedPoint) {
                            isAddRedPoint = true;
                        }
                        info.isChecked = false;
                        // The running total sums per-type counts, so the total entry equals the
                        // number of rows behind the listed types.
                        num += info.num;
                        typeData.add(info);
                    }
                }
                // The total entry is prepended and pre-checked only when at least one type was
                // found; with none the list stays empty, and it is null on error. Example: A with
                // 3 rows, B with 2 where B is flagged gives [全部 5 flagged, A 3, B 2 flagged].
                if (typeData.size() != 0) {
                    OrderSreeningEntity allInfo = new OrderSreeningEntity();
                    allInfo.id = "全部";
                    allInfo.name = "全部";
                    allInfo.num = num;
                    allInfo.isChecked = true;
                    allInfo.isAddRedPoint = isAddRedPoint;
                    typeData.add(0, allInfo);
                }
            }
        } catch (Exception e) {
            Logger.d("AbstractDbAdapter", e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return typeData;
    }

    /**
     * 获取工单业务类型
     * @param categoryId 大类id
     */
    public ArrayList<OrderSreeningEntity> queryOrderTypeListByCategoryId(int categoryId) {
        // Starts as an empty list, not null, so the total entry can still be added after the try
        // block when the query fails.
        ArrayList<OrderSreeningEntity> typeData = new ArrayList<>();
        Cursor cursor = null;
        boolean isAddRedPoint = false;
        int num = 0;
        try {
            SQLiteDatabase db = getSqLiteDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("select count(1) as num").append(" , ").append("templateDifId")
                    .append(" , ").append("templateInstName")
                    .append(" , ").append("createTime")
                    .append(" from ").append("(select *,")
                    .append("rowid").append(" from ").append(getTableName());
            sb.append(" where ");
            // categoryId 1 means every category except 6 and 4; any other value, 0 included, must
            // match exactly.
            if (1 == categoryId){
                sb.append("categoryId").append(" != ").append(6).append(" AND ").append("categoryId").append(" != ").append(4);
            } else {
                sb.append("categoryId").append(" = ").append(categoryId);
            }
            sb.append(" order by ").append("rowid").append(" desc)");
            sb.append(" group by ").append("templateDifId");
            sb.append(" order by ").append("rowid").append(" asc");
            cursor = db.rawQuery(sb.toString(), null);
            if (null != cursor) {
                // 3 hits the default branch of queryRedPointOrderTypeIds, so a type is flagged
                // when any red-point row of that template exists in any category or state.
                ArrayList<String> list = queryRedPointOrderTypeIds(3);
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    OrderSreeningEntity info = parseToModelOrderSreeningEntity(cursor);
                    // Empty template ids are dropped as in queryOrderTypeList.
                    if (!TextUtils.isEmpty(info.id)) {
                        info.isAddRedPoint = null != list && list.contains(info.id);
                        if (!isAddRedPoint && info.isAddRedPoint) {
                            isAddRedPoint = true;
                        }
                        info.isChecked = false;
                        num += info.num;
                        typeData.add(info);
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("AbstractDbAdapter", e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        // Added after the try block, so the result always has a checked total entry at index 0,
        // even when no types were found or the query failed, in which case its count is 0.
        OrderSreeningEntity allInfo = new OrderSreeningEntity();
        allInfo.id = "全部";
        allInfo.name = "全部";
        allInfo.num = num;
        allInfo.isChecked = true;
        allInfo.isAddRedPoint = isAddRedPoint;
        typeData.add(0, allInfo);
        return typeData;
    }


    /**
     * 获取工单业务状态
     * @param typeIds 业务ids
     * @param queryMillis 查询时间的毫秒数
     */
    public ArrayList<OrderStatusFilterInfo> queryOrderStatusList(List<String> typeIds, long queryMillis) {
        // Null when no order matches; otherwise one entry per distinct resultCode plus a total
        // entry at index 0.
        ArrayList<OrderStatusFilterInfo> statusData = null;

        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();

        // Same time window as in queryByStatus; with no window and no template ids the selection
        // is empty.
        if (0L != queryMillis){
            selection.append("(").append("createTimeMillis").append(" >= ").append(queryMillis).append(" AND ").append("createTimeMillis").append(" <= ").append(System.currentTimeMillis()).append(")");
        }

        if (null != typeIds && !typeIds.isEmpty()){
            if (0 < selection.length()) {
                selection.append(" AND (");
            } else {
                selection.append(" (");
            }
            for (int i = 0; i < typeIds.size(); i++) {
                selection.append("templateDifId").append(" =? ");
                if (i != typeIds.size() - 1) {
                    selection.append(" OR ");
                }
                args.add(typeIds.get(i));
            }
            selection.append(")");
        }

        // Grouping happens in Java over full rows, not in SQL, so the status name comes from the
        // first order seen with each code.
        List<OrderInfoV2> orderInfoV2List = query(selection.toString(), args.isEmpty() ? null : args.toArray(new String[args.size()]), null);
        if (null != orderInfoV2List && !orderInfoV2List.isEmpty()){
            statusData = new ArrayList<>();

            boolean isAddRedPoint = false;
            int num = 0;
            for (OrderInfoV2 info: orderInfoV2List) {

                boolean isExist = false;

                // Once any order is flagged the total stays flagged.
                if (!isAddRedPoint){
                    isAddRedPoint = info.hasRedPoint;
                }

                // Counts every order, so the total equals the size of orderInfoV2List.
                num ++;

                // Linear search for an entry with the same resultCode; a match bumps its count and
                // ORs in this order's red-point flag. Example: codes X, Y, X with only the last
                // flagged gives [all 3 flagged, X 2 flagged, Y 1].
                for (OrderStatusFilterInfo statusInfo: statusData) {
                    if (statusInfo.id.equals(info.resultCode)){
                        statusInfo.isAddRedPoint = statusInfo.isAddRedPoint || info.hasRedPoint;
                        statusInfo.num ++;
                        isExist = true;
                        break;
                    }
                }

                // First order with a new code creates its entry; the constructor receives the
                // order's red-point flag.
                if (!isExist){
                    statusData.add(new OrderStatusFilterInfo(info.resultCode, info.resultCodeName, info.hasRedPoint));
                }
            }

            // 在集合的第一个创建全部
            OrderStatusFilterInfo allInfo = new OrderStatusFilterInfo();
            // This total entry uses the id "all", not the "全部" sentinel used by the type lists.
            allInfo.id = "all";
            allInfo.name = "all";
            allInfo.num = num;
            allInfo.isAddRedPoint = isAddRedPoint;
            statusData.add(0, allInfo);

        }
        return statusData;
    }

    public int deleteAllBySourceType(String sourceType){
        // For "PENDING", rows whose sourceType is null are deleted as well; any other value
        // deletes exact matches only.
        if("PENDING".equals(sourceType)){
            return super.delete("sourceType =? OR sourceType is null ", new String[]{sourceType});
        }else {
            return super.delete("sourceType =? ", new String[]{sourceType});
        }
    }

    /**
     * 根据大类id删除数据
     */
    public int deleteAllByCategoryId(int categoryId){
        // categoryId 1 deletes every row whose category is neither 6 nor 4, the same split used by
        // queryOrderTypeListByCategoryId; other values delete one category. Under SQL comparison
        // rules a row with null categoryId matches neither condition.
        if (1 == categoryId){
            return super.delete("categoryId !=? AND categoryId !=?", new String[]{String.valueOf(6), String.valueOf(4)});
        } else {
            return super.delete("categoryId =? ", new String[]{String.valueOf(categoryId)});
        }
    }

    /**
     * Reads the aliased count column num and the grouped template columns produced by the
     * screening-list queries.
     */
    private OrderSreeningEntity parseToModelOrderSreeningEntity(Cursor cursor) {
        OrderSreeningEntity result = new OrderSreeningEntity();
        result.name = DbAdapterUtil.getCursorStringValues(cursor, "templateInstName");
        result.num = DbAdapterUtil.getCursorIntValues(cursor, "num");
        result.id = DbAdapterUtil.getCursorStringValues(cursor, "templateDifId");
        return result;
    }

    @Override
    protected String getTableName() {
        // The one table name used by every query, raw statement and delete in this adapter.
        return "tb_order_backlog";
    }

    @Override
    protected ContentValues setValues(OrderInfoV2 info) {
        // Each OrderInfoV2 field goes to the column of the same name; a new field needs a matching
        // line here and in parseToModel, and a matching column in the table.
        ContentValues values = new ContentValues();
        values.put("serviceOrderId",info.serviceOrderId);
        values.put("trackId",info.trackId);
        values.put("organId",info.organId);
        values.put("organName",info.organName);
        values.put("userId",info.userId);
        values.put("contactName",info.contactName);
        values.put("contactTel",info.contactTel);
        values.put("createTime",info.createTime);
        values.put("templateId",info.templateId);
        values.put("templateName",info.templateName);
        values.put("templateDifId",info.templateDifId);
        values.put("templateInstName",info.templateInstName);
        values.put("busiTypeName",info.busiTypeName);
        values.put("houseInfo",info.houseInfo);
        values.put("chanel",info.chanel);
        values.put("categoryId", info.categoryId);
        values.put("remark",info.remark);
        values.put("evalue",info.evalue);
        values.put("evalueInfo",info.evalueInfo);
        values.put("resultCode",info.resultCode);
        values.put("resultCodeName",info.resultCodeName);
        values.put("supflag",info.supflag);
        values.put("suptype",info.suptype);
        values.put("superviseUserIds",info.superviseUserIds);
        values.put("superviseUserNames",info.superviseUserNames);
        values.put("urgentLevel",info.urgentLevel);
        values.put("checkType",info.checkType);
        values.put("hasCache",info.hasCache);
        // Stored as 1 or 0 so the "hasRedPoint = 1" and "=1" filters in the red-point queries
        // match.
        values.put("hasRedPoint", info.hasRedPoint?1:0);
        values.put("hangStatus",info.hangStatus);
        values.put("dealClass",info.dealClass);
        values.put("scoreFlag",info.scoreFlag);
        values.put("createTimeMillis",info.createTimeMillis);
        values.put("sourceType",info.sourceType);
        values.put("trackBeginTime",info.trackBeginTime);
        values.put("overTimeConf",info.overTimeConf);
        values.put("hangTrackFlag", info.hangTrackFlag);
        values.put("hangConsumeTime",info.hangConsumeTime);
        values.put("otherSystem",info.otherSystem);
        return values;
    }

    @Override
    protected OrderInfoV2 parseToModel(Cursor cursor) {
        // Reads columns by name, so it works with the select * queries whatever the column order.
        OrderInfoV2 info = new OrderInfoV2();
        info.serviceOrderId = getCursorStringValues(cursor, "serviceOrderId");
        info.trackId = getCursorStringValues(cursor, "trackId");
        info.organId = getCursorStringValues(cursor, "organId");
        info.organName = getCursorStringValues(cursor, "organName");
        info.userId = getCursorStringValues(cursor, "userId");
        info.contactName = getCursorStringValues(cursor, "contactName");
        info.contactTel = getCursorStringValues(cursor, "contactTel");
        info.createTime = getCursorStringValues(cursor, "createTime");
        info.templateId = getCursorStringValues(cursor, "templateId");
        info.templateName = getCursorStringValues(cursor, "templateName");
        info.templateDifId = getCursorStringValues(cursor, "templateDifId");
        info.templateInstName = getCursorStringValues(cursor, "templateInstName");
        info.busiTypeName = getCursorStringValues(cursor, "busiTypeName");
        info.houseInfo = getCursorStringValues(cursor, "houseInfo");
        info.chanel = getCursorIntValues(cursor, "chanel");
        info.categoryId = getCursorIntValues(cursor, "categoryId");
        info.remark = getCursorStringValues(cursor, "remark");
        info.evalue = getCursorStringValues(cursor, "evalue");
        info.evalueInfo = getCursorStringValues(cursor, "evalueInfo");
        info.resultCode = getCursorStringValues(cursor, "resultCode");
        info.resultCodeName = getCursorStringValues(cursor, "resultCodeName");
        info.supflag = getCursorIntValues(cursor, "supflag");
        info.suptype = getCursorStringValues(cursor, "suptype");
        info.superviseUserIds = getCursorStringValues(cursor, "superviseUserIds");
        info.superviseUserNames = getCursorStringValues(cursor, "superviseUserNames");
        info.urgentLevel = getCursorIntValues(cursor, "urgentLevel");
        info.checkType = getCursorStringValues(cursor, "checkType");
        // Only a stored 1 becomes true for hasCache and hasRedPoint; any other value reads as
        // false.
        info.hasCache = getCursorIntValues(cursor, "hasCache") == 1 ? true : false;
        info.hasRedPoint = getCursorIntValues(cursor, "hasRedPoint") == 1 ? true : false;
        info.hangStatus = getCursorIntValues(cursor, "hangStatus");
        info.dealClass = getCursorIntValues(cursor, "dealClass");
        info.scoreFlag = getCursorIntValues(cursor, "scoreFlag");
        info.createTimeMillis = getCursorLongValues(cursor, "createTimeMillis");
        info.sourceType = getCursorStringValues(cursor,"sourceType");
        info.trackBeginTime = getCursorLongValues(cursor, "trackBeginTime");
        info.overTimeConf = getCursorStringValues(cursor, "overTimeConf");
        info.hangTrackFlag = getCursorIntValues(cursor, "hangTrackFlag");
        info.hangConsumeTime = getCursorIntValues(cursor, "hangConsumeTime");
        info.otherSystem = getCursorIntValues(cursor, "otherSystem");
        return info;
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        // Each call asks the shared DBHelper for a writable database, which serves both the reads
        // and the writes here.
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }

}
