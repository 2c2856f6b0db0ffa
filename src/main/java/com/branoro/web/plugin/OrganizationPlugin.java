/*
 * Exposes organization lookups to Cordova. "chooseDepart" opens a department chooser activity;
 * onActivityResult turns the returned departments into JSON maps, expanded with child departments
 * and users from OrganizationDepartDao when asked. "fetchDepart" builds the same map synchronously
 * for a single department id. "transformSelector" opens a contact chooser seeded with identifiers
 * and returns the chosen users and groups. The callback and the withChild/withUser flags are
 * instance fields set in execute and read in onActivityResult, so the most recent call decides
 * where and how a pending result is reported.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.type.OrganizationActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationPlugin extends CordovaPlugin {

    /**
     * Request codes that onActivityResult uses to tell the two chooser results apart.
     */
    private static final int ACTIVITY_RESULT_CHOOSE_DEPART = 0x01;

    private static final int FLAG_GET_USER_LIST = 111;

    /**
     * Overwritten on every execute call, so a pending chooser result goes to whichever call came
     * last.
     */
    private CallbackContext mCallbackContext;

    private int limit = 1;
    /**
     * Not reset between calls: a "chooseDepart" or "fetchDepart" call without arguments reuses the
     * flags, and for fetch the departId, from the previous call.
     */
    private boolean withChild = false;
    private boolean withUser = false;
    private String departId = "";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        this.mCallbackContext = callbackContext;
        switch (action) {
            case "chooseDepart":
                limit = 1;
                if (args.length() > 0) {
                    try {
                        // optJSONObject yields null when the first argument is not an object; the
                        // NullPointerException that follows is caught, leaving limit at 1 and the
                        // flags unchanged.
                        JSONObject jsonObject = args.optJSONObject(0);
                        // optInt returns 0 when "limit" is absent; for example a limit of -3 or
                        // none at all becomes 1, while 5 stays 5.
                        limit = jsonObject.optInt("limit");
                        if (limit <= 0) {
                            limit = 1;
                        }
                        withChild = jsonObject.optBoolean("withChild");
                        withUser = jsonObject.optBoolean("withUser");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = buildDepartChooser(limit);
                this.cordova.startActivityForResult(this, intent, ACTIVITY_RESULT_CHOOSE_DEPART);
                break;

            case "fetchDepart":
                if (args.length() > 0) {
                    try {
                        JSONObject jsonObject = args.optJSONObject(0);
                        // optString returns an empty string when the key is absent, which makes
                        // fetchDepart throw "departId is null" and report it through the error
                        // callback.
                        departId = jsonObject.optString("departId");
                        withChild = jsonObject.optBoolean("withChild");
                        withUser = jsonObject.optBoolean("withUser");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    String chooseResult = fetchDepart(departId, withChild, withUser);
                    callbackContext.success(chooseResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }

                break;
            case "transformSelector":
                // 接收的数据是jid,目前暂时把jid当成pin来使用
                ArrayList<UserIdentifierInfo> uidList = null;
                if (args != null) {
                    try {
                        uidList = new ArrayList<UserIdentifierInfo>(args.length());
                        for (int i = 0; i < args.length(); i++) {

                            // Each argument is lowercased before lookup; an exception here is
                            // logged and leaves uidList with the entries added so far.
                            UserIdentifierInfo uid = UserIdentifierInfo.ConstantPool.obtain(args.optString(i).toLowerCase(), (String) null);
                            uidList.add(uid);
                        }
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                }
                // The chooser is always in single-select mode; a null or empty uidList simply
                // omits the "jids" extra.
                this.cordova.startActivityForResult(this, buildContactChooser(false, true, "contactPluginNotDel", uidList), FLAG_GET_USER_LIST);

                break;
            default:
                result = super.execute(action, args, callbackContext);
                break;
        }
        return result;
    }

    private Intent buildDepartChooser(int limit) {
        Intent intent = new Intent(this.cordova.getActivity().getPackageName() + ".DepartChooseActivity");
        intent.putExtra("limit", limit);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result other than RESULT_OK, such as a cancel, is reported as an empty error.
        if (resultCode == Activity.RESULT_OK) {
            // A RESULT_OK with any other request code sends nothing to the callback.
            switch (requestCode) {
                case ACTIVITY_RESULT_CHOOSE_DEPART:
                    Gson gson = new Gson();
                    String json = intent.getStringExtra("choose_depart");
                    // A null extra makes Gson return null, which falls through to the "no choose"
                    // error.
                    OrganizationDepart[] result = gson.fromJson(json, OrganizationDepart[].class);
                    if (result != null && result.length > 0) {
                        try {
                            List<Map<String, Object>> chooseArray = new ArrayList<Map<String, Object>>();
                            for (OrganizationDepart item : result) {
                                // Expansion uses the withChild/withUser values stored by the last
                                // execute call.
                                Map<String, Object> map = fillDepart(item, withChild, withUser);
                                chooseArray.add(map);
                            }
                            String resultH5 = gson.toJson(chooseArray);
                            mCallbackContext.success(resultH5);
                            MLog.i("chooseDepart : " + resultH5);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCallbackContext.error(e.getMessage());
                        }
                    } else {
                        mCallbackContext.error("no choose");
                    }

                    break;
                case FLAG_GET_USER_LIST:
                    JSONObject obj = new JSONObject();
                    try {
                        boolean userResult;
                        Bundle bundle = intent.getExtras();
                        // The result flag defaults to false, and "users" falls back to an empty
                        // array when the chooser returned none.
                        userResult = intent.getBooleanExtra("EXTRA_CHOOSE_RESULT", false);
                        if (bundle != null && bundle.containsKey("EXTRA_CHOOSE_USER")) {
                            String strUser = intent.getStringExtra("EXTRA_CHOOSE_USER");
                            obj.put("result", userResult);
                            // strUser must be JSON array text; a parse failure lands in the catch
                            // and is reported as an empty error.
                            JSONArray array = new JSONArray(strUser);
                            obj.put("users", array);

                        } else {
                            obj.put("result", userResult);
                            obj.put("users", new JSONArray());

                        }
                        if (bundle != null && bundle.containsKey("EXTRA_CHOOSE_TEAM")) {
                            JSONArray jsonArray = new JSONArray();
                            String strTeam = intent.getStringExtra("EXTRA_CHOOSE_TEAM");
                            JSONObject groupsObj = new JSONObject(strTeam);
                            // Groups are only present when the team extra exists, wrapped as a
                            // one-element array.
                            obj.put("groups", jsonArray.put(groupsObj));
                        }
                        if (mCallbackContext != null) {
                            mCallbackContext.success(obj);
                        }
                    } catch (JSONException e) {
                        MLog.e(e.getLocalizedMessage());
                        chooseError();
                    }

                    break;
            }
        } else {
            chooseError();
        }
    }

    /**
     * Rejects with an empty message, used both for cancelled choosers and for malformed chooser
     * results.
     */
    private void chooseError() {
        if (mCallbackContext != null) {
            mCallbackContext.error("");
        }
    }

    /**
     * Builds the same map shape as fetchDepart: "chooseDepart" always, plus "children" and "users"
     * only when their flags are set; DAO exceptions propagate to the caller's catch.
     */
    private Map<String, Object> fillDepart(OrganizationDepart depart, boolean withChild, boolean withUser) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("chooseDepart", depart);

        if (withChild) {
            List<OrganizationDepart> list = OrganizationDepartDao.getInstance().queryChildrenDepart2(depart);
            map.put("children", list);
        }

        if (withUser) {
            List<OrganizationUser> list = OrganizationDepartDao.getInstance().queryDepartmentUsers(depart);
            map.put("users", list);
        }
        return map;
    }

    /**
     * For example, id "42" with withChild true and withUser false returns JSON holding
     * "chooseDepart" and "children" only; an empty id or an unknown id throws, and the message
     * becomes the error text.
     */
    private String fetchDepart(String departId, boolean withChild, boolean withUser) throws Exception {
        if (TextUtils.isEmpty(departId)) {
            throw new RuntimeException("departId is null");
        }

        Map<String, Object> map = new HashMap<>();

        OrganizationDepart depart = (OrganizationDepart) OrganizationDepartDao.getInstance().queryForId(departId);
        if (depart == null) {
            throw new RuntimeException("depart not exist");
        }

        map.put("chooseDepart", depart);

        if (withChild) {
            List<OrganizationDepart> list = OrganizationDepartDao.getInstance().queryChildrenDepart2(depart);
            map.put("children", list);
        }

        if (withUser) {
            List<OrganizationUser> list = OrganizationDepartDao.getInstance().queryDepartmentUsers(depart);
            map.put("users", list);
        }
        Gson gson = new Gson();
        String resultH5 = gson.toJson(map);
        MLog.i("chooseDepart : " + resultH5);

        return resultH5;
    }


    /**
     * The action string is built from the app package name, so the chooser must be declared in the
     * same package. "from" is added only when non-null and "jids" only when the list is non-empty.
     */
    private Intent buildContactChooser(boolean isChoose, boolean isSingle, String from, ArrayList<UserIdentifierInfo> uidList) {
        Intent intent = new Intent(this.cordova.getActivity().getPackageName() + ".ContactChooserActivity");

        intent.putExtra("isChoonse", isChoose);
        intent.putExtra("isSingle", isSingle);
        intent.putExtra("actionType", OrganizationActionType.SELECT_FOR_PLUGIN);
        intent.putExtra("cancelAble", false);
        intent.putExtra("canChooseOwn", true);
        if (from != null) {
            intent.putExtra("from", from);
        }
        if (uidList != null && !uidList.isEmpty()) {
            intent.putParcelableArrayListExtra("jids", uidList);
        }
        return intent;
    }

}
