/*
 * Base for message handlers: the constructor copies the database helper out of a shared
 * HandlerContext, and subclasses claim message ids through registerMessage, whose first call also
 * hands the handler to that helper. getHandledIds exposes the claimed ids, and handleMessage
 * declines every message unless a subclass overrides it.
 */
package com.dranoto.smartlife.sdk.handler2;

import android.content.Context;
import android.os.Message;

import com.dranoto.smartlife.sdk.core.db.DbHelper;

import java.util.HashSet;

public abstract class MessageHandler implements MessageCallback {
    protected HandlerContext context;
    public DbHelper dbHelper;
    /**
     * Stays null until the first registerMessage call, so getHandledIds returns null for a handler
     * that has claimed no ids.
     */
    private HashSet<Integer> handledIds;

    public MessageHandler(HandlerContext context) {
        this.context = context;
        this.dbHelper = context.dbHelper;
    }

    // Registers this handler with the helper the first time an id is added.
    protected final void registerMessage(int identifier) {
        if (this.handledIds == null) {
            this.handledIds = new HashSet();
            this.dbHelper.registerHandler(this);
        }
        this.handledIds.add(Integer.valueOf(identifier));
    }

    @Override
    public final HashSet<Integer> getHandledIds() {
        return this.handledIds;
    }

    protected final Context getContext() {
        return this.context.context;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    public abstract void init();
}
