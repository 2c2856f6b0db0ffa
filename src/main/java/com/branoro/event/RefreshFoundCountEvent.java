/*
 * Carries a list of FindMenuList entries to receivers through a constructor or a getter and setter
 * pair.
 */
package com.branoro.event;

import com.branoro.map.sdk.rest.result.FindMenuList;

import java.util.List;

public class RefreshFoundCountEvent {
    private List<FindMenuList> lists;

    /**
     * Leaves lists null, so readers must check for null unless setLists is called before the event
     * is handed on.
     */
    public RefreshFoundCountEvent() {
    }

    public RefreshFoundCountEvent(List<FindMenuList> lists) {
        this.lists = lists;
    }

    public List<FindMenuList> getLists() {
        return lists;
    }

    public void setLists(List<FindMenuList> lists) {
        this.lists = lists;
    }
}
