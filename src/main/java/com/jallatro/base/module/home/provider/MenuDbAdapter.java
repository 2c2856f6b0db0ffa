/*
 * Singleton adapter for the "menu" table, built on AbstractDbAdapter, whose insert, query, update
 * and delete calls rely on getTableName, setValues, parseToModel and getSqLiteDatabase here.
 * setValues and parseToModel map MenuInfo fields to columns; the resCode field is stored in the
 * lowercase "rescode" column, which every query must use. The lookup methods find menus by url,
 * id, resCode or parent id. The tree helpers collect sorted, de-duplicated ids from menuTreeIds,
 * and queryForSort returns the top-level menus.
 */
package com.jallatro.base.module.home.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.framework.lib.application.FrameworkInitializer;
import com.framework.lib.db.AbstractDbAdapter;
import com.framework.lib.db.DbAdapterUtil;
import com.jallatro.base.db.DBHelper;
import com.jallatro.base.module.home.model.MenuInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * 功能：菜单
 */
public class MenuDbAdapter extends AbstractDbAdapter<MenuInfo> {

    private static final String TAG = "MenuDbAdapter";

    private static MenuDbAdapter sSingleton;

    /**
     * The context is ignored; the database is opened through getSqLiteDatabase with the
     * application context.
     */
    private MenuDbAdapter(Context context) {

    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public synchronized static MenuDbAdapter getInstance() {
        if (null == sSingleton) {
            sSingleton = new MenuDbAdapter(FrameworkInitializer.getContext());
        }
        return sSingleton;
    }

    public long inser(MenuInfo item) {
        return super.insert(item);
    }

    public int delete(MenuInfo item) {
        // Matches on menuId alone; the item's other fields play no part in the delete.
        return super.delete("menuId=?", new String[]{Integer.toString(item.menuId)});
    }

    public int delete() {
        return super.deleteAll();
    }

    public int update(MenuInfo item) {
        // Overwrites every mapped column of the rows that have item.menuId.
        return super.update(item, "menuId=?", new String[]{Integer.toString(item.menuId)});
    }

    public MenuInfo queryMenuAndChildMenuByUrl(String menuUrl) {
        // Attaches only one level of children, sorted by orderNo and then menuId; the children's
        // own childrens stay null.
        final MenuInfo menuInfo = queryOne("url=?", new String[]{menuUrl}, null);
        if (menuInfo != null) {
            menuInfo.childrens = (ArrayList<MenuInfo>) queryByParentId(menuInfo.menuId);
        }
        return menuInfo;
    }

    public MenuInfo queryMenuAndChildMenuById(int menuId) {
        MenuInfo menuInfo = queryOne("menuId=?", new String[]{String.valueOf(menuId)}, null);
        if (menuInfo != null) {
            menuInfo.childrens = (ArrayList<MenuInfo>) queryByParentId(menuInfo.menuId);
        }
        return menuInfo;
    }

    public MenuInfo queryMenuByResCode(String resCode) {
        return queryOne("rescode=?", new String[]{resCode}, null);
    }

    public List<MenuInfo> queryByParentId(int parentId) {
        // Ties on orderNo are broken by menuId, so siblings always come back in a fixed order.
        List<MenuInfo> list = super.query("parentMenuId=?", new String[]{Integer.toString(parentId)}, "orderNo ASC, menuId ASC");
        return list;
    }

    public List<MenuInfo> queryByResCode(String resCode) {
        List<MenuInfo> list = super.query("rescode=?", new String[]{resCode}, null);
        return list;
    }

    public List<MenuInfo> queryByMenuId(String menuId) {
        List<MenuInfo> list = super.query("menuId=?", new String[]{menuId}, null);
        return list;
    }

    public List<MenuInfo> queryByMenuUrl(String menuUrl) {
        List<MenuInfo> list = super.query("url=?", new String[]{menuUrl}, null);
        return list;
    }

    /**
     * 根据资源编号字符串获取模块id
     *
     * @param resCodes
     * @return
     */
    public ArrayList<String> queryMenuIdsByResCodes(ArrayList<String> resCodes) {
        // Returns null for null or empty input; otherwise it returns a list, which may be empty.
        TreeSet<String> treeSet = null;
        if (resCodes != null && resCodes.size() > 0) {
            // The TreeSet removes duplicates and sorts ids as strings. Example: rows with
            // menuTreeIds "1,5" and "1,10" give ["1","10","5"], because "10" sorts before "5".
            treeSet = new TreeSet<>();
            for (String resCode : resCodes) {
                List<MenuInfo> menuList = queryByResCode(resCode);
                if (menuList != null && menuList.size() > 0) {
                    for (MenuInfo menuInfo : menuList) {
                        if (menuInfo != null && !TextUtils.isEmpty(menuInfo.menuTreeIds)) {
                            // Each id in the path is added as it appears; blank paths are skipped
                            // above.
                            String[] menuIds = menuInfo.menuTreeIds.split(",");
                            for (String menuId : menuIds) {
                                treeSet.add(menuId);
                            }
                        }
                    }
                }
            }
            ArrayList<String> menuIds = new ArrayList<String>();
            menuIds.addAll(treeSet);
            return menuIds;
        }
        return null;
    }

    /**
     * 通过模块id获取所有父级节点的id
     *
     * @param menuId
     * @return
     */
    public ArrayList<String> queryMenuIdsByMenuId(String menuId) {
        // Same collection for a single menu id; returns null only when the query returns null, and
        // an empty list when no matching row has menuTreeIds.
        TreeSet<String> menuIdSet = new TreeSet<>();
        List<MenuInfo> menuList = queryByMenuId(menuId);
        if (menuList == null) {
            return null;
        } else {
            for (MenuInfo menuInfo : menuList) {
                if (menuInfo != null && !TextUtils.isEmpty(menuInfo.menuTreeIds)) {
                    String[] menuIds = menuInfo.menuTreeIds.split(",");
                    for (String id : menuIds) {
                        menuIdSet.add(id);
                    }
                }
            }
        }
        ArrayList<String> menuIdList = new ArrayList<>();
        menuIdList.addAll(menuIdSet);
        return menuIdList;
    }

    /**
     * 排序并返回数据库中所有顶级菜单
     *
     * @return
     */
    public ArrayList<MenuInfo> queryForSort() {
        ArrayList<MenuInfo> allDatas = null;
        // Reads every row ordered by orderNo and then menuId; the do-while reads before advancing,
        // so the cursor must already be on its first row.
        Cursor parentMenusCursor = super.queryOutputCursor(null, null, null, "orderNo ASC, menuId ASC");
        if (parentMenusCursor != null) {
            allDatas = new ArrayList<MenuInfo>();
            // The row count is only a capacity hint for the temporary list.
            ArrayList<MenuInfo> tmp = new ArrayList<MenuInfo>(parentMenusCursor.getCount());
            do {
                MenuInfo item = parseToModel(parentMenusCursor);
                tmp.add(item);
            } while (parentMenusCursor.moveToNext());
            // The cursor is closed once all rows are parsed into tmp.
            parentMenusCursor.close();

            // 取出顶级菜单
            for (Iterator<MenuInfo> pIt = tmp.iterator(); pIt.hasNext();) {
                //在循环链表的时候不要调用非迭代器的方法删除元素
                MenuInfo item = pIt.next();
                // parentMenuId 0 marks a top-level menu; other rows are dropped, and the returned
                // menus have no childrens attached.
                if (item.parentMenuId == 0) {
                    allDatas.add(item);
                    pIt.remove();
                }
            }
        }
        // Null when no cursor was returned; otherwise the top-level menus in SQL order.
        return allDatas;
    }

    public boolean isExist(String url) {
        return isExist("url=?", new String[]{url});
    }

    public boolean isExistByResCode(String resCode) {
        // Uses the lowercase "rescode" column, the same one setValues writes.
        return isExist("rescode=?", new String[]{resCode});
    }

    @Override
    protected String getTableName() {
        return "menu";
    }

    @Override
    protected ContentValues setValues(MenuInfo item) {
        ContentValues values = new ContentValues();

        // iconResId, redDotCount, isAddNew, data and childrens have no column and are not stored.
        values.put("menuId", item.menuId);
        values.put("parentMenuId", item.parentMenuId);
        values.put("name", item.name);
        values.put("icon", item.icon);
        values.put("linkType", item.linkType);
        values.put("url", item.url);
        values.put("orderNo", item.orderNo);
        values.put("callUrl", item.callUrl);
        values.put("rescode", item.resCode);
        values.put("menuTreeIds", item.menuTreeIds);
        values.put("selectedIcon", item.selectedIcon);

        return values;
    }

    @Override
    protected MenuInfo parseToModel(Cursor c) {
        // Reads the same columns as setValues except orderNo, so loaded items have orderNo 0;
        // ordering by it only happens in SQL.
        MenuInfo item = new MenuInfo();

        item.menuId = DbAdapterUtil.getCursorIntValues(c, "menuId");
        item.parentMenuId = DbAdapterUtil.getCursorIntValues(c, "parentMenuId");
        item.name = DbAdapterUtil.getCursorStringValues(c, "name");
        item.icon = DbAdapterUtil.getCursorStringValues(c, "icon");
        item.linkType = DbAdapterUtil.getCursorIntValues(c, "linkType");
        item.url = DbAdapterUtil.getCursorStringValues(c, "url");
        item.callUrl = DbAdapterUtil.getCursorStringValues(c, "callUrl");
        item.resCode = DbAdapterUtil.getCursorStringValues(c, "rescode");
        item.menuTreeIds = DbAdapterUtil.getCursorStringValues(c, "menuTreeIds");
        item.selectedIcon = DbAdapterUtil.getCursorStringValues(c, "selectedIcon");
        return item;
    }

    @Override
    protected SQLiteDatabase getSqLiteDatabase() {
        // Each call fetches the writable database from the DBHelper singleton.
        return DBHelper.getInstance(FrameworkInitializer.getContext()).getWritableDatabase();
    }

}
