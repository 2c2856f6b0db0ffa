/*
 * Collects device actions: loading an image from a URL, showing ActionSheets to pick a number to
 * dial or an action to take on a number, sending SMS, copying text and clearing WebView cookies. A
 * single lazily created instance holds the context obtained from ConnectApplication.getAppContext.
 * Intents started from that stored context carry FLAG_ACTIVITY_NEW_TASK so they can start outside
 * an activity. The showCall overloads all end in the five-argument version. It filters options by
 * the user's Meixin phone access and maps each tapped button back to its string resource id.
 */
package com.branoro.bean;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.branoro.ConnectApplication;
import com.branoro.events.VcardContactEvent;
import com.branoro.utils.AppUtil;
import com.branoro.utils.ArrayUtil;
import com.branoro.widget.ActionSheet;
import com.solrorix.dc.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SystemBean {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SystemBean instance;
    private Context context;
    /**
     * String resource ids of call options that are shown only when the user has Meixin phone
     * access; showCall drops them otherwise.
     */
    private static final Integer[] NEED_MEIXIN_PHONE_ACCESS_NUMBER_ACTIONS = {
            R.string.number_action_meixin_call, R.string.number_action_special_call, R.string.number_action_network_call
    };

    private SystemBean(Context context) {
        this.context = context;
    }

    public static SystemBean getInstance() {
        if (instance == null) {
            instance = new SystemBean(ConnectApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Opens the URL, decodes the stream into a Drawable and closes the stream in finally. Any
     * failure gives null, including the exception Android raises for a network call made on the
     * main thread.
     */
    public Drawable downloadUrl(String fileurl) {
        Drawable bitmap = null;
        try {
            InputStream is = null;
            try {
                is = new URL(fileurl).openStream();
                bitmap = Drawable.createFromStream(is, "image.jpg");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return bitmap;
    }

    /**
     * Lists up to two numbers, phone first and then myPhone, skipping empty ones; tapping one
     * dials it through AppUtil.doCallAction. With neither number set, it shows a toast and stops.
     */
    public void goToCall(FragmentActivity context, String phone, String myPhone) {
        if (context == null) {
            return;
        }
        List<String> list = new ArrayList<>();

        if(!TextUtils.isEmpty(phone)){
            list.add(phone);
        }
        if(!TextUtils.isEmpty(myPhone)){
            list.add(myPhone);
        }
        if (list.size() == 0) {
            Toast.makeText(SystemBean.this.context, R.string.tips_phone_null, Toast.LENGTH_SHORT).show();
            return;
        }
        // tels keeps list order, so a button index is also an index into tels; the listener
        // captures the array.
        final String[] tels = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            tels[i] = list.get(i);
        }
        // Two icons are supplied in fixed order, one for each possible number.
        ArrayList<Integer> draws = new ArrayList<Integer>();
        draws.add(R.drawable.cell_phone);
        draws.add(R.drawable.home_call);
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index,
                                           ActionSheet.ActionItem actionItem) {
                AppUtil.doCallAction(tels[index], SystemBean.this.context);
            }
        };
        ActionSheet sheet = ActionSheet.createBuilder(SystemBean.this.context,
                context.getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(tels)
                .setOtherButtonDrawables(draws)
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build();
        sheet.show();
    }

    /**
     * Copies the Integer list into an int array and delegates; the list must not be null.
     */
    public void showCall(FragmentActivity context, String phone, String uid,@NonNull List<Integer> strOptRes) {
        int[] res = new int[strOptRes.size()];
        for (int i=0;i<strOptRes.size();i++){
            res[i]=strOptRes.get(i);
        }
        showCall(context, phone, uid,res);
    }

    /**
     * 显示拨号选项
     *
     * @param context   activity
     * @param phone     电话号码
     * @param uid       美信id
     *
     */
    public void showCall(FragmentActivity context, String phone, String uid,@NonNull int[] strOptRes) {
        // Delegates with an empty message, so the forward option opens the SMS composer with an
        // empty body.
        showCall(context,phone,"",uid,strOptRes);
    }

    /**
     * Does nothing when phone is empty or context is null.
     */
    public void showCall(FragmentActivity context, String phone, String message,String uid,@NonNull int[] strOptRes) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (context == null) {
            return;
        }
        boolean hasMeixinPhoneAccess = UserAppAccessBean.getInstance().hasMeixinPhoneAccess();
        List<Integer> ress = new ArrayList<>(strOptRes.length);
        List<String> strs = new ArrayList<>(strOptRes.length);
        // ress and strs grow together, so the button at index i runs ress.get(i). For example,
        // options [local call, network call] without access leave only local call, at index 0.
        for (int i=0;i<strOptRes.length;i++){
            if(hasMeixinPhoneAccess ||
                    !ArrayUtil.contain(NEED_MEIXIN_PHONE_ACCESS_NUMBER_ACTIONS,strOptRes[i])){
                ress.add(strOptRes[i]);
                strs.add(context.getResources().getString(strOptRes[i]));
            }
        }
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index,
                                           ActionSheet.ActionItem actionItem) {
                int res = ress.get(index);

                // The id of a string named tangsdk_call is looked up at click time; getIdentifier
                // returns 0 when no such resource exists, and then that branch cannot match.
                int strRes=SystemBean.this.context.getResources().getIdentifier("tangsdk_call","string",SystemBean.this.context.getPackageName());
                // Each option id maps to one action; an id matching none of them falls through to
                // an SMS to phone.
                if (res == R.string.number_action_message_forward) {
                    SystemBean.this.sendSms(message);
                } else if(res == R.string.number_action_local_call){
                    Uri telUri = Uri.parse("tel:" + phone);
                    Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SystemBean.this.context.startActivity(intent);
                }else if(res == R.string.number_action_save_number){
                    EventBus.getDefault().post(new VcardContactEvent());
                }else if(res == R.string.number_action_network_call){
                    CallBean.getInstance().call(uid);
                }else if(res == R.string.number_action_special_call){
                    // Dashes are stripped from the number before a special call, e.g. "12-34"
                    // becomes "1234".
                    CallBean.getInstance().telCall(phone.replace("-", ""),"");
                }else if( res == R.string.number_action_sms){
                    SystemBean.this.sendSms(phone,"");
                }else if(res == R.string.number_action_copy_number){
                    SystemBean.this.copy(actionSheet.getContext(),phone);
                }else if(res == strRes){
                    CallBean.getInstance().call(uid);
                }else{
                    SystemBean.this.sendSms(phone,"");
                }
            }
        };
        ActionSheet sheet = ActionSheet.createBuilder(context,
                context.getSupportFragmentManager())
                .setTitle(context.getString(R.string.number_action_title, phone))
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(strs.toArray(new String[0]))
                .setOtherButtonTextColor(0xFF666666)
                .setCancelableOnTouchOutside(true)
                .setListener(listener).build();
        sheet.show();
    }

    public void sendSms(String phone,String message) {
        // Only numbers that PhoneNumberUtils accepts as global phone numbers open the composer;
        // any other input does nothing.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
            Intent sms_intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + phone));
            sms_intent.putExtra("sms_body",message);
            sms_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sms_intent);
        }
    }

    /**
     * Opens the SMS app with the body filled in and no recipient; the app is chosen through the
     * mms-sms MIME type.
     */
    public void sendSms(String message){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", message);
        intent.setType("vnd.android-dir/mms-sms");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void copy(Context context, String txt) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The text becomes the primary clip, with a null label.
        cmb.setPrimaryClip(ClipData.newPlainText(null,txt));
    }

    /**
     * Removes all session and persistent WebView cookies; exceptions are only printed.
     */
    public void clearCookie(Context context){
        try {
            // CookieSyncManager must exist before CookieManager is used on older platforms, and
            // the pre-21 branch below also syncs through it.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // On API 21 and above, cookies are removed asynchronously with no callbacks and then
            // flushed to storage. Older versions use the synchronous removal calls and
            // CookieSyncManager.sync instead.
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookies(null);
                cookieManager.flush();
            } else {
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
