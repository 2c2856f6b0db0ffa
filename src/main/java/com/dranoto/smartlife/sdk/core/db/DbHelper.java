package com.dranoto.smartlife.sdk.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The core of the lock SDK: its SQLite database (locks, black-listed cards, access records, app
 * versions) and its message bus. Every message runs on the main looper and goes to the handlers
 * registered for its "what", in registration order, until one of them handles it.
 */
public final class DbHelper extends SQLiteOpenHelper {

    public interface HandlerListener {
        HashSet<Integer> getHandledIds();

        boolean handleMessage(Message message);
    }

    private static final String DB_NAME = "smartlife_lock.db";
    private static final int DB_VERSION = 1;

    private static DbHelper instance;

    private final List<HandlerListener> listeners = new CopyOnWriteArrayList<HandlerListener>();

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            for (HandlerListener listener : listeners) {
                HashSet<Integer> ids = listener.getHandledIds();
                if (ids != null && ids.contains(message.what) && listener.handleMessage(message)) {
                    return true;
                }
            }
            return false;
        }
    });

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The helper made by getInstance(Context), or null before the SDK was created.
     */
    public static synchronized DbHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE _lock (_id INTEGER PRIMARY KEY AUTOINCREMENT, lock_id TEXT, mac TEXT,"
                + " dev_type INTEGER, dev_id INTEGER, fw_version INTEGER, vendor TEXT, _desc TEXT, _key TEXT,"
                + " expire INTEGER)");
        db.execSQL("CREATE TABLE black_cards (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_id INTEGER,"
                + " card_id INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE _access (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, account_id TEXT,"
                + " card_id INTEGER, lock_id TEXT, _time INTEGER, _result INTEGER)");
        db.execSQL("CREATE TABLE _app_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, _pkg TEXT, _vs TEXT, _vi INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void registerHandler(HandlerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean sendMessage(int what, int arg1, Object obj) {
        return handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
    }

    public boolean sendMessageDelayed(Message message, long delayMillis) {
        return handler.sendMessageDelayed(message, delayMillis);
    }

    public boolean sendMessageDelayed(int what, int arg1, Object obj, long delayMillis) {
        return handler.sendMessageDelayed(handler.obtainMessage(what, arg1, 0, obj), delayMillis);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }
}
