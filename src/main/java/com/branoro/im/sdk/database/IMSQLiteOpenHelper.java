package com.branoro.im.sdk.database;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSession;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.j256.ormlite.android.apptools.OrmLiteCipherSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.nio.charset.Charset;

/**
 * The current user's encrypted IM database (messages, sessions, teams, members, file transfers),
 * one file per user, keyed with MIMClient's database password.
 */
public class IMSQLiteOpenHelper extends OrmLiteCipherSqliteOpenHelper {
    private static final String DATABASE_NAME = "im_%s.db";
    private static final int DATABASE_VERSION = 1;
    private static final Class<?>[] TABLES = {IMMessage.class, IMSession.class, TeamInfo.class, Member.class, FileStateInfo.class};

    private static volatile IMSQLiteOpenHelper helper;
    private final String username;

    private IMSQLiteOpenHelper(String username, byte[] password) {
        super(MIMClient.getContext(), String.format(DATABASE_NAME, username), password, null, null, DATABASE_VERSION, null);
        this.username = username;
    }

    /**
     * The helper of the user MIMClient knows now: another user's (opened by a thread of the last
     * session while MIMClient switched users) is closed and this user's opened.
     */
    public static IMSQLiteOpenHelper getHelper() {
        String username = MIMClient.getUsername();
        IMSQLiteOpenHelper current = helper;
        if (current == null || !TextUtils.equals(current.username, username)) {
            synchronized (IMSQLiteOpenHelper.class) {
                if (helper == null || !TextUtils.equals(helper.username, username)) {
                    if (helper != null) {
                        helper.close();
                    }
                    String password = MIMClient.getInstance().getDatabasePassword();
                    helper = new IMSQLiteOpenHelper(username,
                            TextUtils.isEmpty(password) ? null : password.getBytes(Charset.forName("UTF-8")));
                }
                current = helper;
            }
        }
        return current;
    }

    /**
     * Closes the database, so the next use opens the then current user's.
     */
    public static synchronized void clear() {
        synchronized (IMSQLiteOpenHelper.class) {
            if (helper != null) {
                helper.close();
                helper = null;
            }
        }
    }

    /**
     * The user changed: the next use opens the new user's database.
     */
    public static void resetHelper() {
        clear();
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (Exception e) {
            MLog.e("Can't create IM database: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(db, connectionSource);
    }
}

