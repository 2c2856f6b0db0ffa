/*
 * UI helpers for the auth flow: a styled alert dialog with an optional extra button, and PIN
 * handling for the card set up through setSSLSMX. verifySdcardPin works on a background thread. It
 * tries the PIN held in memory, the one saved in the private file sdcard_pin.bin and the caller's
 * fallback; the first PIN the card accepts is cached in mem_pin and handed to postTask. If none is
 * accepted, it clears both caches and asks the user on the main thread, then checks the typed PIN
 * on another thread. clearCachedPin forgets a stored PIN.
 */
package com.garvira.sportal.sdk.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import com.garvira.PLog;
import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPRunnable;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.view.SPPopup;
import com.garvira.comm.view.SPPopupInputBox;
import com.garvira.comm.view.SPPopupMsgBox;
import com.garvira.sportal.entry.SPMsgRspEmpty;
import com.garvira.sportal.gateway.GatewayErrorText;
import com.garvira.sportal.jni.SPLibBridge;

import java.util.HashSet;
import java.util.Set;

public class SPAuthViewKit {

    public static void showMsgBox(Activity activity, String title, String msg) {
        showMsgBox(activity, title, msg, null);
    }

    public static void showMsgBox(final Activity activity,
                                  final String title, final String msg,
                                  final SPAuthPositiveTask positive) {
        // When the activity is finishing, the message goes to a long Toast instead and positive is
        // never offered.
        if (activity.isFinishing()) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, SPPopup.theme());
        builder.setTitle(title)
                .setMessage(Html.fromHtml("<font color='#ff7900'>" + msg + "</font>"));
        builder.setCancelable(true);

        // The optional button dismisses the dialog before running positive; the fixed negative
        // button below only dismisses.
        if (positive != null) {
            String positive_html = "<font color='#13a0d6'>" + positive.mText + "</font>";
            builder.setPositiveButton(Html.fromHtml(positive_html), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    positive.run();
                }
            });
        }

        builder.setNegativeButton(Html.fromHtml("<font color='#13a0d6'>确定" + "</font>"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Touching outside the dialog or pressing back also closes it, since it is cancelable.
        AlertDialog dlg = builder.show();
        dlg.setCanceledOnTouchOutside(true);
    }

    /**
     * Removes both the saved file and the in-memory copy, so the next verifySdcardPin can only
     * succeed with its fallback PIN or a PIN the user types.
     */
    public static void clearCachedPin(Context ctx) {
        SPFileUtil.deletePrivateFile(ctx, "sdcard_pin.bin");
        mem_pin = null;
    }

    /**
     * Last PIN the card accepted in this process, shared by every caller; null until one succeeds.
     */
    static String mem_pin = null;
    public static void verifySdcardPin(final Context ctx,
                                       final String fallback_pin,
                                       final String cipher, final String container, final String app,
                                       final SPRunnable<String> postTask) {
        new Thread() {
            public void run() {
                // 依次尝试内存、本地文件和传入的PIN
                final Set<String> pins = new HashSet<>();
                pins.add(SPStringUtil.opt(mem_pin));
                pins.add(SPStringUtil.opt((String)SPFileUtil.readObject(ctx, "sdcard_pin.bin")));
                pins.add(SPStringUtil.opt(fallback_pin));

                for(String pin : pins) {
                    pin = SPStringUtil.opt(pin);
                    if(pin.length() > 0) {
                        int ret = SPLibBridge.setSSLSMX(cipher,container,app,pin).errcode;
                        if(ret == 0) {
                            mem_pin = pin;
                            if(postTask != null) {
                                postTask.setUserObject(pin);
                                // postTask runs on this background thread, not the main thread,
                                // with the accepted PIN set as its user object.
                                postTask.run();
                            }
                            return;
                        }
                    }
                }

                // 都不正确时清除缓存，请用户输入
                clearCachedPin(ctx);
                SPIntentUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PLog.v("verifySdcardPin: Can not fund the corrent PIN in %d candidates", pins.size());
                        // The prompt offers a remember option and has to be built on the main
                        // thread, hence the post.
                        SPPopupInputBox.inputBox(ctx,"请输入国密卡PIN码",
                                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                                "记住", null, null,  new SPPopupInputBox.SPInputBoxCallback() {
                                    @Override
                                    public void OnInputBoxText(final String pin, final boolean remember) {
                                        PLog.v("verifySdcardPin: user inputs pin,remember=%s", remember ? "yes" : "no");
                                        // An empty entry is ignored and no new prompt appears, so
                                        // postTask never runs for it.
                                        if(!TextUtils.isEmpty(pin)) {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    SPMsgRspEmpty smxres = SPLibBridge.setSSLSMX(
                                                            cipher,container,app, pin);
                                                    if (smxres.errcode != 0) {
                                                        PLog.v("verifySdcardPin: setSSLSMX result [%d]%s",
                                                                smxres.errcode, smxres.errmsg);
                                                        // The error text is the card's errmsg after a fixed
                                                        // prefix when errmsg is present; otherwise it is the
                                                        // gateway text for the code, with the fixed text as
                                                        // the default.
                                                        final String message = TextUtils.isEmpty(smxres.errmsg) ?
                                                                GatewayErrorText.getErrMsg(smxres.errcode,
                                                                        "初始化国密TF加密卡失败") : "初始化国密TF加密卡失败: " + smxres.errmsg;
                                                        SPIntentUtil.runOnMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                SPPopupMsgBox.popup(ctx, "错误", message);
                                                            }
                                                        }, 0);
                                                    } else {
                                                        mem_pin = pin;
                                                        // Every accepted PIN is kept in memory, but only a
                                                        // remembered one is written to the file.
                                                        if(remember) SPFileUtil.writeObject(ctx, "sdcard_pin.bin", pin);
                                                        if(postTask != null) {
                                                            postTask.setUserObject(pin);
                                                            postTask.run();
                                                        }
                                                    }
                                                }
                                            }.start();
                                        }
                                    }
                        });
                    }
                }, 0);
            }
        }.start();
    }
}
