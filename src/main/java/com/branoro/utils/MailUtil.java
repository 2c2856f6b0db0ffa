/*
 * Opens a mail screen through an implicit intent whose action is the app's package name plus
 * ".AccountValidateActivity", optionally carrying account details or a reset request. When
 * starting the activity throws, the exception is caught and a toast is shown instead of a crash.
 */
package com.branoro.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class MailUtil {


    private static final String MAIL_CLASS_NAME =  ".AccountValidateActivity";

    public static void sendMail(Context context, String name, String email) {
        try {
            Intent mIntent = new Intent(context.getPackageName()+MAIL_CLASS_NAME);
            // The extras "personal" and "account" carry the display name and the address to the
            // receiving screen.
            mIntent.putExtra("personal", name);
            mIntent.putExtra("account", email);
            context.startActivity(mIntent);
        } catch (Exception e) {
            MLog.e(e);
            // Only this method also logs the exception before showing the toast.
            ToastBean.getInstance().showToast("Can out find mail sdk");
        }
    }

    public static void openMail(Context context) {
        try {
            Intent mIntent = new Intent(context.getPackageName()+MAIL_CLASS_NAME);
            context.startActivity(mIntent);
        } catch (Exception e) {
            ToastBean.getInstance().showToast("Can out find mail sdk");
        }
    }

    public static void resetMail(Context context) {
        try {
            Intent mIntent = new Intent(context.getPackageName()+MAIL_CLASS_NAME);
            // No account extras are sent here; "resetConfig" set to true is the only payload.
            mIntent.putExtra("resetConfig", true);
            context.startActivity(mIntent);
        } catch (Exception e) {
            ToastBean.getInstance().showToast("Can out find mail sdk");
        }
    }


    public static void showMailUnreadCount(@NonNull RxAppCompatActivity act, @NonNull TextView textView) {

    }
}
