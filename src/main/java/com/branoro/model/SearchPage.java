package com.branoro.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of users found in the org directory (organization/search: {list, total, pageNum,
 * pageSize}), or, read locally, a cursor over all of them.
 */
public class SearchPage {

    private List<OrganizationUser> list;
    private long total;
    private long pageNum;
    private long pageSize;
    private transient Cursor cursor;

    public List<OrganizationUser> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getPageNum() {
        return pageNum;
    }

    public long getPageSize() {
        return pageSize;
    }

    public boolean isFirstPage() {
        return pageNum <= 1;
    }

    public boolean isHasNextPage() {
        return pageSize > 0 && pageNum * pageSize < total;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }
}
