package com.branoro.msmartsdk.b2blibs.data.entity;

import android.content.ContentValues;
import android.os.Parcelable;

/**
 * 数据库实体基类：可序列化传递，并能转成一行表数据
 */
public abstract class BaseEntity implements Parcelable, Cloneable {

    /**
     * 实体对应的表数据
     */
    public abstract ContentValues getContentValues();
}
