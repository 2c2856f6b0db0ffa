package com.dranoto.smartlife.sdk.lockcontrol;

import android.content.Context;

import com.dranoto.smartlife.sdk.ILopeStateListener;
import com.dranoto.smartlife.sdk.core.db.DbHelper;
import com.dranoto.smartlife.sdk.core.prefs.AppPrefs;
import com.dranoto.smartlife.sdk.handler2.HandlerContext;
import com.dranoto.smartlife.sdk.service.LockService;
import com.dranoto.smartlife.sdk.storage.BlackCardStore;
import com.dranoto.smartlife.sdk.storage.LockStore;

/**
 * Holds the running lock SDK: its core (database and message bus), the lock controller, and the
 * listener of the host app.
 */
public final class LopeManager {

    private static LopeManager instance;

    public ILopeStateListener stateListener;

    private DbHelper dbHelper;

    private LockController controller;

    private LopeManager() {
    }

    public static synchronized LopeManager getInstance() {
        if (instance == null) {
            instance = new LopeManager();
        }
        return instance;
    }

    /**
     * Builds the SDK once: preferences, database, stored locks and cards, and the controller.
     */
    public synchronized void create(Context context) {
        if (controller != null) {
            return;
        }
        Context app = context.getApplicationContext();
        AppPrefs.init(app);
        dbHelper = DbHelper.getInstance(app);
        LockService.getInstance().init(app);
        LockStore.getInstance().load();
        BlackCardStore.getInstance().load();
        HandlerContext handlerContext = new HandlerContext();
        handlerContext.context = app;
        handlerContext.dbHelper = dbHelper;
        controller = new LockController(handlerContext);
        controller.init();
    }

    public DbHelper getDbHelper() {
        return dbHelper;
    }
}
