/*
 * Wraps a MenuInfo as a grid row that is either a parent row or a child row; getItemType maps
 * isParent to PARENT (1) or CHILD (2) so a multi-type adapter can pick each row's layout.
 */
package com.jallatro.base.module.home.model;

import com.framework.lib.adapter.recycler.entity.MultiItemEntity;

/**
 * 功能：二级菜单
 */

public class Level2MenuInfo implements MultiItemEntity {
    public boolean isParent;
    public MenuInfo menuInfo;
    public static final int PARENT = 1;
    public static final int CHILD = 2;

    public Level2MenuInfo() {
    }

    public Level2MenuInfo(boolean isParent, MenuInfo menuInfo) {
        this.isParent = isParent;
        this.menuInfo = menuInfo;
    }

    @Override
    public int getItemType() {
        return isParent ? PARENT : CHILD;
    }
}
