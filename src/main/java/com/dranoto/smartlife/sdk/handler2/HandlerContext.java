/*
 * Holds the Android context and database helper that handlers share.
 */
package com.dranoto.smartlife.sdk.handler2;

import android.content.Context;

import com.dranoto.smartlife.sdk.core.db.DbHelper;

public final class HandlerContext {
    public Context context;
    public DbHelper dbHelper;
}
