/*
 * Bridges web-page calls to native contact and department pickers, a personal card page and a
 * stored-password lookup. execute dispatches on the action name. The picker actions store the
 * callback in mCallbackContext, register this plugin for activity results and start a chooser
 * intent from buildContactChooser or buildDepartChooser under a request code. onActivityResult
 * then turns the chooser's extras into JSON and replies through that same stored callback, so only
 * the most recent request can receive the answer. Unknown actions fall through to the parent
 * plugin.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.type.OrganizationActionType;
import com.branoro.web.WebAidlManger;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录 Plugin
 * orgChoose / orgMuChoose / orgMuChooseNotDel：选择联系人
 * departmentChoose：选择部门
 * getUserPassword：获取用户密码
 * vcard：打开个人名片页面
 */
public class ConnectUserPlugin extends MideaUserPlugin {

    /**
     * Overwritten by every execute call. onActivityResult and chooseError reply through it, so a
     * second picker request made before the first returns takes over the reply.
     */
    private CallbackContext mCallbackContext;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the two list
     * codes share one result branch.
     */
    private static final int FLAG_GET_USER_LIST = 0;
    private static final int FLAG_GET_DEPT_LIST = 1;
    private static final int FLAG_DEPART_CHOOSE = 2;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        this.mCallbackContext = callbackContext;
        ArrayList <UserIdentifierInfo> jids;
        switch (action) {
            // Multi-select picker with preselected users: each argument string becomes a
            // UserIdentifierInfo. If obtaining one throws, jids keeps the entries built before the
            // failure and the picker still opens.
            case "orgMuChoose":
                jids = null;
                if(args != null  ){
                    try {
                        jids = new ArrayList<>(args.length());
                        for (int i = 0; i < args.length(); i++) {
                            UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(args.optString( i),null);
                            jids.add(userIdentifierInfo);
                        }
                    }catch(Exception e){
                        MLog.e(e);

                    }
                }
                // Registers this plugin as the receiver of the picker's result before the picker
                // is launched.
                cordova.setActivityResultCallback(this);
                // The flags mean selection mode on, multiple selection and cancellable; the
                // preselected list is attached only when it has entries.
                cordova.startActivityForResult(ConnectUserPlugin.this, buildContactChooser(true, false, true, "contactPlugin",jids), FLAG_GET_USER_LIST);
                result = true;
                break;
            // Same as orgMuChoose, except that ids are lowercased before lookup and the picker
            // opens non-cancellable with a different source tag.
            case "orgMuChooseNotDel":
                jids = null;
                if(args != null  ){
                    try {
                        jids = new ArrayList<>(args.length());
                        for (int i = 0; i < args.length(); i++) {
                            UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(args.optString( i).toLowerCase(),null);
                            jids.add(userIdentifierInfo);
                        }
                    }catch(Exception e){
                        MLog.e(e);

                    }
                }
                cordova.setActivityResultCallback(this);
                cordova.startActivityForResult(ConnectUserPlugin.this, buildContactChooser(true, false, false, "contactPluginNotDel",jids), FLAG_GET_USER_LIST);
                result = true;
                break;
            // Single-selection picker with no preselected users and cancelling disabled.
            case "orgChoose":
                cordova.setActivityResultCallback(this);
                cordova.startActivityForResult(ConnectUserPlugin.this, buildContactChooser(true, true, false, "contactPlugin",null), FLAG_GET_USER_LIST);
                result = true;
                break;
            case "departmentChoose":
                // Used when no arguments are passed. With an argument, a missing or unparseable
                // limit reads as 0 and is rejected: [{"limit":5}] gives 5, while [{}] gives the
                // error. If the first argument is not an object, optJSONObject returns null, the
                // resulting exception is caught, and 20 stays.
                int limit = 20;
                try {
                    if (args.length() > 0) {
                        limit = args.optJSONObject(0).optInt("limit");
                        if (limit <= 0) {
                            mCallbackContext.error("error: limit must > 0");
                            // Returns true because the action counts as handled; the error reply
                            // has already been sent.
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                departmentChoose(limit);
                result = true;
                break;
            // Reads the caller's identifier and the stored password from the host interface. The
            // identifier then selects one of three replies.
            case "getUserPassword":
                try {
                    String openIdentifier = WebAidlManger.getInterface().getIPlugin().getOpenIdentifier();
                    String password = WebAidlManger.getInterface().getIApplication().getUserPassword();
                    // 这些应用直接获取解密后的密码
                    if (TextUtils.equals(openIdentifier, "com.branoro.global.mail")
                            || TextUtils.equals(openIdentifier, "com.branoro.mlearning.in")
                            || TextUtils.equals(openIdentifier, "M-Learning-in-test")
                            || TextUtils.equals(openIdentifier, "com.branoro.financeNewAppDependence")
                            || TextUtils.equals(openIdentifier, "com.cnd.jffc.asms")
                            || TextUtils.equals(openIdentifier, "com.cnd.jffc.lqmp")
                            || TextUtils.equals(openIdentifier, "com.cnd.jff")
                            || TextUtils.equals(openIdentifier, "com.cnd.jffc.tyypt")
                            || TextUtils.equals(openIdentifier, "com.cnd.jffc.roomcheck")
                            || TextUtils.equals(openIdentifier, "com.branoro.financeContract")
                        ) {
                        // The stored value is decrypted before it is returned. An empty stored
                        // password yields an error with an empty message.
                        if (!TextUtils.isEmpty(password)) {
                            password = AlgorithmUtil.MdCipher.decryptString(password);
                            mCallbackContext.success(password);
                        } else {
                            mCallbackContext.error("");
                        }
                    // 这些应用获取 DES 加密后的密码
                    } else if (TextUtils.equals(openIdentifier, "com.branoro.msd.meixinCourse")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.shoppingExam")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.shoppingCourse")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.shoppingResearch")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.learning")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.iSales.survey")
                            || TextUtils.equals(openIdentifier, "com.branoro.msd.iSales.exam")
                            ) {
                        if (!TextUtils.isEmpty(password)) {
                            // The stored password is first decrypted, then re-encrypted with DES,
                            // using this string both as key text and as key bytes. Line breaks in
                            // the encoded output are stripped so the caller gets a single-line
                            // string.
                            String DES_KEY = "YOUR_KEY";
                            byte[] desKey = DES_KEY.getBytes();
                            password = AlgorithmUtil.MdCipher.decryptString(password);
                            String encrypt = AlgorithmUtil.DES.encryptString(DES_KEY, desKey, password);
                            encrypt = encrypt.replaceAll("\\n", "");
                            mCallbackContext.success(encrypt);
                        } else {
                            mCallbackContext.error("");
                        }
                    } else {
                        // Callers outside both lists get a success with an empty string rather
                        // than an error.
                        mCallbackContext.success("");
                    }
                } catch (Exception e) {
                    MLog.e(e.getLocalizedMessage());
                    mCallbackContext.error("");
                }
                result = true;
                break;
            case "vcard": //打开个人名片页面
                // Accepts one argument (user id) or two (user id, app key). Any other count,
                // including zero, is rejected.
                int paramLength = args.length();
                String userId = null;
                String appKey = null;
                switch (paramLength) {
                    case 1: {
                        userId = args.optString(0);
                    }
                    break;
                    case 2: {
                        userId = args.optString(0);
                        appKey = args.optString(1);
                    }
                    break;
                    default: {
                        callbackContext.error("参数错误");
                        return true;
                    }
                }
                // The activity is addressed by class name inside the host app's package. With only
                // one argument the appkey extra is null.
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(cordova.getActivity(), "com.branoro.activity.VCardActivity");
                intent.setComponent(componentName);
                intent.putExtra("uid", userId);
                intent.putExtra("appkey", appKey);
                cordova.getActivity().startActivity(intent);
                // Success is reported as soon as the page is launched, not when it closes.
                callbackContext.success();
                result = true;
                break;
            default:
                result = super.execute(action, args, callbackContext);
                break;
        }
        return result;
    }

    /**
     * Launches the department chooser; its result arrives in onActivityResult under
     * FLAG_DEPART_CHOOSE.
     */
    public void departmentChoose(int limit) {
        Intent intent = buildDepartChooser(limit);
        cordova.setActivityResultCallback(this);
        cordova.startActivityForResult(ConnectUserPlugin.this, intent, ConnectUserPlugin.FLAG_DEPART_CHOOSE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, including the user backing out, is reported as an empty
        // error.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            chooseError();
            return;
        }
        switch (requestCode) {
            case FLAG_GET_USER_LIST:
            case FLAG_GET_DEPT_LIST: {
                try {
                    JSONObject data = new JSONObject();
                    Bundle extras = intent.getExtras();
                    // The reply has the shape {"result": flag, "array": users}. The flag defaults
                    // to false when absent, and array becomes an empty string instead of a JSON
                    // array when no user extra is present.
                    boolean chooseResult = intent.getBooleanExtra("EXTRA_CHOOSE_RESULT", false);
                    if (extras != null && extras.containsKey("EXTRA_CHOOSE_USER")) {
                        String chooseUsers = intent.getStringExtra("EXTRA_CHOOSE_USER");
                        data.put("result", chooseResult);
                        // The extra must hold a JSON array string; anything else throws
                        // JSONException and ends in chooseError.
                        data.put("array", new JSONArray(chooseUsers));
                    } else {
                        data.put("result", chooseResult);
                        data.put("array", "");
                    }
                    if (mCallbackContext != null) {
                        mCallbackContext.success(data);
                    }
                } catch (JSONException e) {
                    MLog.e(e.getLocalizedMessage());
                    chooseError();
                }
                break;
            }
            case FLAG_DEPART_CHOOSE: {
                try {
                    Gson gson = new Gson();
                    // Gson maps the JSON array in the choose_depart extra onto OrganizationDepart
                    // objects. A missing extra yields null and takes the empty branch.
                    String departString = intent.getStringExtra("choose_depart");
                    OrganizationDepart[] organizationDeparts = gson.fromJson(departString, OrganizationDepart[].class);
                    if (organizationDeparts != null && organizationDeparts.length > 0) {
                        JSONArray jsonArray = new JSONArray();
                        // Each department is read through the OrganizationNode type and reduced to
                        // its id and name under the keys orgId and orgName.
                        for (OrganizationNode organizationNode : organizationDeparts) {
                            JSONObject item = new JSONObject();
                            item.put("orgId", organizationNode.getId());
                            item.put("orgName", organizationNode.getName());
                            jsonArray.put(item);
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("array", jsonArray);
                        jsonObject.put("result", true);
                        mCallbackContext.success(jsonObject);
                        MLog.i("chooseDepart : " + jsonObject.toString());

                    } else {
                        // An empty or missing selection is sent as an error whose payload still
                        // has the success shape, with result false.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("array", new JSONArray());
                        jsonObject.put("result", false);
                        mCallbackContext.error(jsonObject);

                        MLog.i("chooseDepart : empty");
                    }
                } catch (Exception e) {
                    JSONObject jsonObject = new JSONObject();
                    // Parse failures end here, with the exception message appended to the error
                    // text.
                    mCallbackContext.error("error occurred:" + e.getMessage());
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    /**
     * Skips the reply when a result arrives before any execute call has set the callback.
     */
    private void chooseError() {
        if (mCallbackContext != null) {
            mCallbackContext.error("");
        }
    }

    /**
     * Builds an implicit intent whose action is the host package name plus a fixed suffix. The
     * source tag is added only when it is non-null, and the preselected ids only when the list has
     * entries.
     */
    private Intent buildContactChooser(boolean isChoose, boolean isSingle, boolean cancelAble, String from,ArrayList<UserIdentifierInfo> uidList) {
        Intent intent = new Intent(cordova.getActivity().getPackageName() + ".ContactChooserActivity");
        intent.putExtra("isChoonse", isChoose);
        intent.putExtra("isSingle", isSingle);
        intent.putExtra("actionType", OrganizationActionType.CREATE_GROUP);
        intent.putExtra("cancelAble", cancelAble);
        intent.putExtra("canChooseOwn", true);
        if (from != null) {
            intent.putExtra("from", from);
        }

        if(uidList != null && !uidList.isEmpty()) {
            intent.putParcelableArrayListExtra("jids", uidList);
        }

        return intent;
    }

    /**
     * Passes the limit (20 when the page gave none) to the department chooser, which is addressed
     * the same way as the contact chooser.
     */
    private Intent buildDepartChooser(int limit) {
        Intent intent = new Intent(cordova.getActivity().getPackageName() + ".DepartChooseActivity");
        intent.putExtra("limit", limit);
        return intent;
    }
}
