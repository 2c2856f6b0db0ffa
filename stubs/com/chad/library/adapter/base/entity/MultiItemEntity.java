package com.chad.library.adapter.base.entity;

/**
 * Stand-in for MultiItemEntity of BaseRecyclerViewAdapterHelper (its support-library versions are
 * not on Maven Central; the 3.x/4.x served there need AndroidX): an item that tells its view type.
 */
public interface MultiItemEntity {
    int getItemType();
}
