/*
 * Static helpers that send login, logout and hangup commands to VCSevice through startService
 * intents. The command goes in the "cmd" extra and credentials in "data_account" and
 * "data_password", so VCSevice must read these same keys. hangup passes no alias or token.
 */
package com.selbemex.registration;

import android.content.Context;
import android.content.Intent;

import com.selbemex.VCSevice;

public class VCRegistrationUtil {


    public static void login(Context context, String account, String password) {
        Intent intent = new Intent(context, VCSevice.class);
        intent.putExtra("cmd", "login");
        intent.putExtra("data_account", account);
        intent.putExtra("data_password", password);
        context.startService(intent);

    }

    public static void logout(Context context) {
        Intent intent = new Intent(context, VCSevice.class);
        intent.putExtra("cmd", "logout");
        context.startService(intent);
    }

    public static void hangup(Context context) {
        Intent intent = new Intent(context, VCSevice.class);
        intent.putExtra("cmd", "hangup");
        context.startService(intent);
    }
}
