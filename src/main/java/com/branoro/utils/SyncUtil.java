package com.branoro.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.branoro.common.sdk.log.MLog;

/**
 * The app's account in the system's accounts (for contact sync): removed at logout.
 */
public class SyncUtil {

    private SyncUtil() {
    }

    /** The account type of this app: its package name. */
    public static String accountType(Context context) {
        return context.getPackageName();
    }

    public static void removeSyncAccount(Context context) {
        try {
            AccountManager manager = AccountManager.get(context);
            for (Account account : manager.getAccountsByType(accountType(context))) {
                manager.removeAccountExplicitly(account);
            }
        } catch (SecurityException e) {
            MLog.e(e);
        }
    }
}
