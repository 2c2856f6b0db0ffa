/*
 * A Cordova plugin that gives web pages the user account functions: the signed-in user's profile,
 * a contact picker, login and logout, storing and checking a password, and a password-change page.
 * Most calls reach the host through the AIDL interface from WebAidlManger. Each execute call
 * stores its CallbackContext in mCallbackContext before dispatching. Results that come later are
 * sent to whichever context was stored last: the contact pick arrives in onActivityResult, and
 * login outcomes arrive through the EventBus handlers. The plugin registers with EventBus in
 * initialize and unregisters in onDestroy.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.branoro.IApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.AidlLoginFailedEvent;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.web.WebAidlManger;
import com.branoro.web.cb.IPermissionCallback;
import com.branoro.wrap.R;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaUserPlugin extends CordovaPlugin {

    /**
     * Request code passed to startActivityForResult for the contact picker and matched again in
     * onActivityResult.
     */
    private static final int FLAG_CONTACT = 1;
    private static final int FLAG_DEPART = 2;
    /**
     * Replaced on every execute call, so a delayed result (picker, login event, getUserInfo)
     * always goes to the most recent caller's context.
     */
    private CallbackContext mCallbackContext;
    /**
     * Set only when the host activity implements MideaCommonListener; it stays null otherwise, so
     * the logout action checks it before use.
     */
    protected MideaCommonListener listener;
    private String lastAction = null;
    protected Context context;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Registration lets the two onEvent methods receive LoginEvent and AidlLoginFailedEvent on
        // the main thread.
        EventBus.getDefault().register(this);
        if (cordova.getActivity() instanceof MideaCommonListener) {
            this.listener = (MideaCommonListener) cordova.getActivity();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        MLog.i("CordovaPlugin exec action:" + action);
        // These three fields are set before any action runs because getUserInfo, onActivityResult
        // and the event handlers read them later.
        lastAction = action;
        mCallbackContext = callbackContext;
        context = this.cordova.getActivity().getBaseContext();

        if (action.equals("getUser")) {
            // getUserInfo sends its result through mCallbackContext, which was just set to this
            // call's context.
            getUserInfo();
            return true;
        }
        if (action.equals("getContact")) {// 选择联系人
            String[] permissions = {Manifest.permission.READ_CONTACTS};
            // Kept in a final local so the anonymous permission callback can still reach this
            // call's context, even if a later execute call replaces mCallbackContext.
            final CallbackContext permissionCallback = callbackContext;
            try {
                // The permission request goes over AIDL and answers in onResult. When allowed, the
                // system contact picker starts with FLAG_CONTACT and the choice arrives in
                // onActivityResult. When refused, a toast is shown and this call gets an error.
                WebAidlManger.getInterface().getIPermissions().request(permissions, new IPermissionCallback.Stub(){
                    @Override
                    public void onResult(boolean allowed) throws RemoteException {
                        if (allowed) {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            cordova.startActivityForResult(MideaUserPlugin.this, intent, FLAG_CONTACT);
                        } else {
                            ToastBean.getInstance().showToast("请开启通讯录权限");
                            permissionCallback.error("请开启通讯录权限");
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
                ToastBean.getInstance().showToast("请开启通讯录权限");
            }
            return true;
        }
        if (action.equals("mideaFinanceLogin")) {
            try {
                // Expects args[0] to be an object with "userName" and "password"; getString throws
                // JSONException when either is missing, and that exception leaves execute.
                JSONObject jsonObject = args.getJSONObject(0);
                String userName = jsonObject.getString("userName");
                String password = jsonObject.getString("password");
                // Nothing is sent on success here; this context stays in mCallbackContext for the
                // LoginEvent or AidlLoginFailedEvent handler to complete.
                WebAidlManger.getInterface().getIModule().pwdLogin(userName, password);
            }
            catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
            return true;
        }

        if (action.equals("isLogin")) {
            try {
                JSONObject json = new JSONObject();
                // Answers with an object such as {"isLogin":true}, read from the host's
                // isMapLogin.
                json.put("isLogin", WebAidlManger.getInterface().getIApplication().isMapLogin());
                callbackContext.success(json);
            }
            catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
            return true;
        }

        if (action.equals("savePw")) {
            try {
                // Catches every Exception, so missing keys and encryption failures are both
                // reported as an error instead of leaving execute.
                JSONObject jsonObject = args.getJSONObject(0);
                String userName = jsonObject.getString("username");
                String pw = jsonObject.getString("password");
                // Only the output of MdCipher is stored under "user_password"; the plain password
                // is never written to ConfigBean.
                String enPwss = AlgorithmUtil.MdCipher.encryptString(pw);
                ConfigBean.getInstance().config("sys_last_login_uid", userName);
                ConfigBean.getInstance().config("user_password", enPwss);
                callbackContext.success();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        else if ("login".equals(action)) {//本地登录
            try {
                // When a user is already logged in, the call succeeds at once with a message.
                // Otherwise the login runs remotely, and the event handlers answer later through
                // mCallbackContext.
                if (WebAidlManger.getInterface().getIApplication().isMapLogin())
                    callbackContext.success("用户已登录!");
                else {
                    JSONObject jsonObject = args.getJSONObject(0);
                    String userName = jsonObject.getString("username");
                    String pw = jsonObject.getString("password");
                    WebAidlManger.getInterface().getIModule().login(userName, pw);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
            return true;
        }
        else if (action.equals("logout")) {
            boolean isDelPwd;
            try {
                // Only the flag "1" keeps the password. For example ["1"] gives isDelPwd=false,
                // while ["0"], any other value or no argument (which defaults to "0") gives true.
                String flag = args.optString(0, "0");
                isDelPwd = !TextUtils.equals("1", flag);
            } catch (Exception e) {
                isDelPwd = true;
            }

            // When no listener is present, logout is skipped but the page still receives success.
            if (listener != null)
                listener.logout(isDelPwd);
            callbackContext.success("");
            return true;
        }
        else if (TextUtils.equals(action, "verifyPassword")) {//验证密码
            String password = args.optString(0, "");
            boolean result = false;
            // An empty or missing password answers "0" without any remote call. Otherwise the
            // encrypted input is compared with the host's stored password, and a RemoteException
            // also leaves the answer at "0".
            if (!TextUtils.isEmpty(password)) {
                password = AlgorithmUtil.MdCipher.encryptString(password);
                IApplication iApplication = WebAidlManger.getInterface().getIApplication();
                try {
                    String savePwd = iApplication.getUserPassword();
                    if (TextUtils.equals(password, savePwd))
                        result = true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackContext.success(result ? "1" : "0");
            return true;
        }
        if (TextUtils.equals(action, "modifyPassword")) {//修改密码
            // The $-placeholders in the URL are handed to WebHelper unchanged.
            WebHelper.intent(context)
                .url("https://accounts.example/apps/account-manager/#/modifypwd?username=$username&token=$mam_token&lang=$language")
                .from(From.WEB_NO_TITLE)
                .start();
            callbackContext.success();
        }

        return false;
    }

    /**
     * Hook for subclasses to add fields to the user JSON. It runs after uid, tokens and Cookie are
     * set and before the rest are added, so keys written later by getUserInfo overwrite any with
     * the same name. The default adds nothing.
     */
    protected void customUser(JSONObject json){
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        // resultCode 0 is Activity.RESULT_CANCELED. A cancelled contact pick is reported as an
        // error with an empty message.
        if (resultCode == 0) {
            if (requestCode == FLAG_CONTACT && mCallbackContext != null)
                mCallbackContext.error("");
            return;
        }
        switch (requestCode) {
            case FLAG_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri uri = intent.getData();
                        // managedQuery ties this cursor's lifecycle to the activity, which is why
                        // it is not closed here.
                        final Cursor cursor = this.cordova.getActivity().managedQuery(uri, null, null, null, null);
                        String contactId;
                        String name;
                        // When the picked URI gives no row, no result is sent at all.
                        if (cursor.moveToFirst()) {
                            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                            name = cursor.getString(nameFieldColumnIndex);
                            // Despite its name, contactId holds the phone number string and is
                            // reported as "phone"; it is "" when the contact has no number.
                            contactId = getContactPhone(cordova.getActivity(), cursor);
                            if (mCallbackContext != null) {
                                JSONObject ret = new JSONObject();
                                ret.put("name", name);
                                ret.put("phone", contactId);
                                mCallbackContext.success(ret);
                            }

                        }
                    } catch (final Exception e) {
                        MLog.e(e);
                        if (mCallbackContext != null)
                            mCallbackContext.error(e.getMessage());
                    }
                }
                break;
        }
    }

    /**
     * Builds the profile only for a logged-in user and otherwise sends the string-resource error.
     * The outer catch turns any failure, including from the user object, into the same error.
     */
    private void getUserInfo() {
        try {
            IApplication iApplication = WebAidlManger.getInterface().getIApplication();
            if (iApplication.isMapLogin()) {
                MapUserInfo user = iApplication.getMapCurrentUser();
                IMUserInfo imInfo = iApplication.getIMUserInfo();

                JSONObject json = new JSONObject();
                json.put("uid", user.getUid());
                try {
                    // Both keys get the same token. If any link in the chain throws, the catch
                    // writes null, and org.json's put with a null value leaves the key out.
                    json.put("idm_token", iApplication.getIMUserInfo().getUser().getExtras().getIdmToken().getToken());
                    json.put("extraToken", iApplication.getIMUserInfo().getUser().getExtras().getIdmToken().getToken());
                } catch (Exception e) {
                    json.put("idm_token", null);
                    json.put("extraToken", null);
                }
                try {
                    json.put("Cookie", iApplication.getIMUserInfo().getUser().getExtras().getCookies());
                } catch (Exception e) {
                    json.put("Cookie", null);
                }

                customUser(json);

                // When extra parses as JSON, its vendorId is copied to the top level. A parse
                // failure is ignored, and the raw extra string is still added.
                String extra = iApplication.getOrgUserExtras(user);
                if (!TextUtils.isEmpty(extra)) {
                    MLog.d("extra " + extra);
                    try {
                        JSONObject jsonObject = new JSONObject(extra);
                        json.put("vendorId",jsonObject.optString("vendorId"));
                    } catch (Exception e) {
                    }
                    json.put("extra", extra);
                }
                json.put("mail", user.getEmail());
                json.put("avatar", iApplication.getAvatarUrl());
                json.put("cn", user.getName());
                json.put("gender", user.getSex());
                json.put("mobile", user.getMobile());
                json.put("fullDeptName", user.getFullDeptName());
                json.put("departmentName", user.getDeptName());
                json.put("dept", user.getDeptName());
                json.put("address", user.getAddress());
                MapUserInfo.UserExtras userExtras = user.getExtras(MapUserInfo.UserExtras.class);
                if (userExtras != null) {
                    json.put("employeenumber", userExtras.getEmployeeNumber());
                    json.put("positionName", userExtras.getPositionName());
                }

                // ssoToken is added only when the host reports a non-empty map uid.
                if (!TextUtils.isEmpty(iApplication.getMapUid()))
                    json.put("ssoToken", iApplication.getAccessToken());
                // roles becomes a JSON array built from the role list, and is added only when IM
                // user info and its privileges exist.
                if (imInfo != null && imInfo.getPrivileges() != null) {
                    List<String> privileges = imInfo.getPrivileges().getRoles();
                    json.put("roles", new JSONArray(privileges));
                }
                try {
                    json.put("idCard", iApplication.getIMUserInfo().getUser().getExtras().getIdcard());
                } catch (Exception e) {
                    json.put("idCard", null);
                }

                if (mCallbackContext != null)
                    mCallbackContext.success(json);
            }
            else if (mCallbackContext != null)
                mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_userinfo_fail));
        }
        catch (Exception e) {
            MLog.e(e);
            if (mCallbackContext != null)
                mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_userinfo_fail));
        }
    }

    /**
     * 获取联系人电话号码
     *
     * @param context Activity
     * @param cursor  已定位到所选联系人的游标
     */
    private String getContactPhone(Context context, Cursor cursor) {
        // Reads HAS_PHONE_NUMBER from the picked contact row. If it is above zero, the Phone table
        // is queried by that contact's _ID and only the first number is taken.
        Cursor phone = null;
        String phoneResult = "";
        try {
            int phoneColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
            int hasphone = cursor.getInt(phoneColumnIndex);
            if (hasphone > 0) {
                int column = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                String id = cursor.getString(column);
                // The id is joined straight into the selection text rather than passed as a
                // selection argument.
                phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                if (phone.moveToFirst() && !phone.isAfterLast()) {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = phone.getString(index);
                    if (!TextUtils.isEmpty(phoneNumber))
                        phoneResult = "|" + phoneNumber;
                }
            }
        }
        catch (Exception e) {
            MLog.e(e);
        }
        finally {
            // Only the phone cursor opened here is closed; the picker cursor belongs to the
            // activity.
            if (phone != null && !phone.isClosed())
                phone.close();
        }

        if(!TextUtils.isEmpty(phoneResult))
            phoneResult = phoneResult.substring(1);
        // Returns "" when there is no number or the lookup threw, since errors are only logged.
        return phoneResult;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        switch (event.getStatus()) {
            // On success the stored context gets "true", then getUserInfo reports to that same
            // context. Every other status is ignored.
            case Success:
                if (mCallbackContext != null)
                    mCallbackContext.success("true");
                getUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 登录失败时提示用户，并回调 "false"
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AidlLoginFailedEvent event) {
        MLog.i("authEvent: " + "AidlLoginFailedEvent");
        Toast.makeText(cordova.getActivity(), R.string.tips_login_fail, Toast.LENGTH_SHORT).show();
        // Failure is sent on the success channel with the value "false", so the page must read the
        // value rather than expect an error callback.
        if (mCallbackContext != null)
            mCallbackContext.success("false");
    }
}
