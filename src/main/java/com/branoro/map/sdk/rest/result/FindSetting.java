package com.branoro.map.sdk.rest.result;

import java.util.List;

/**
 * Answer of app/getFindSetting: the entries of the Discover tab.
 */
public class FindSetting {

    private List<FindMenuList> findMenuList;

    public List<FindMenuList> getFindMenuList() {
        return findMenuList;
    }
}
