package com.branoro.bean;

import android.support.annotation.BoolRes;
import android.text.TextUtils;
import android.view.View;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.events.AccessChangeEvent;
import com.branoro.utils.constants.PrefConstant;
import com.drarezo.http.result.Result;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * What the server allows the logged-in user (RxImRestClient access/getUserAppAccess): a JSON
 * object of switches ("FILE": true, ...) and limits ("FILE_LIMIT": 20, ...), kept in the user's
 * settings under "user_app_access". A switch the server did not send is off. The local switches
 * of this build are bool resources (getLocalAccessBool).
 */
public class UserAppAccessBean {

    private static final int DEFAULT_GROUP_LIMIT = 500;
    private static final int DEFAULT_FILE_LIMIT = 20;

    private static UserAppAccessBean instance;

    private JSONObject access;

    private UserAppAccessBean() {
    }

    public static UserAppAccessBean getInstance() {
        if (instance == null) {
            synchronized (UserAppAccessBean.class) {
                if (instance == null) {
                    instance = new UserAppAccessBean();
                }
            }
        }
        return instance;
    }

    /** Asks the server for the user's access again; an answer that differs posts AccessChangeEvent. */
    public void refresh(String appKey, String uid) {
        ContactBean.getInstance().getRxRestClient().getUserAppAccess(appKey, uid)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result<String>>() {
                    @Override
                    public void accept(Result<String> result) throws Exception {
                        if (result.isSuccess() && !TextUtils.isEmpty(result.getData())) {
                            save(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    public synchronized void save(String json) {
        String old = ConfigBean.getInstance().get(PrefConstant.PRE_DEFAULT_ACCESS, "");
        ConfigBean.getInstance().config(PrefConstant.PRE_DEFAULT_ACCESS, json);
        access = null;
        if (!TextUtils.equals(old, json)) {
            EventBus.getDefault().post(new AccessChangeEvent());
        }
    }

    /** Forgets the cached answer (the settings file may belong to another user now). */
    public synchronized void reset() {
        access = null;
    }

    private synchronized JSONObject access() {
        if (access == null) {
            try {
                String json = ConfigBean.getInstance().get(PrefConstant.PRE_DEFAULT_ACCESS, "");
                access = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            } catch (Exception e) {
                access = new JSONObject();
            }
        }
        return access;
    }

    private boolean has(String key) {
        return access().optBoolean(key, false);
    }

    // ---- this build's switches ----

    public boolean getLocalAccessBool(@BoolRes int id) {
        return CommonApplication.getAppContext().getResources().getBoolean(id);
    }

    /** Shows the view when the local switch is on, hides it otherwise; answers the switch. */
    public boolean setLocalAccessBool(@BoolRes int id, View view) {
        boolean on = getLocalAccessBool(id);
        if (view != null) {
            view.setVisibility(on ? View.VISIBLE : View.GONE);
        }
        return on;
    }

    // ---- the server's switches ----

    public boolean hasTeamZoneAccess() {
        return has("TEAM_ZONE");
    }

    public boolean hasWalletAccess() {
        return has("WALLET");
    }

    public boolean hasEmployeeZoneAccess() {
        return has("EMPLOYEE_ZONE");
    }

    public boolean hasImageAccess() {
        return has("IMAGE");
    }

    public boolean hasImageSaveAccess() {
        return has("IMAGE_SAVE");
    }

    public boolean hasFileAccess() {
        return has("FILE");
    }

    public boolean hasGroupAccess() {
        return has("GROUP");
    }

    public boolean hasGroupWithDepartAccess() {
        return has("GROUP_WITH_DEPART");
    }

    public boolean hasGROUP_ASSIST() {
        return has("GROUP_ASSIST");
    }

    public boolean hasMeixinPhoneAccess() {
        return has("PHONE");
    }

    public boolean hasMX_PHONE_DIAL() {
        return has("MX_PHONE_DIAL");
    }

    public boolean hasMX_PHONE_DDN() {
        return has("MX_PHONE_DDN");
    }

    public boolean hasMX_PHONE_VOIP() {
        return has("MX_PHONE_VOIP");
    }

    public boolean hasMX_PHONE_VIDEO() {
        return has("MX_PHONE_VIDEO");
    }

    public boolean hasEmailAccess() {
        return has("EMAIL");
    }

    public boolean hasRedPackageAccess() {
        return has("RED_PACKAGE");
    }

    public boolean hasSmallVideoAccess() {
        return has("SMALL_VIDEO");
    }

    public boolean hasSEND_LOCATION_IN_MAP() {
        return has("SEND_LOCATION_IN_MAP");
    }

    public boolean showMyPc() {
        return has("MY_PC");
    }

    /** Watermarks: on unless the server turns them off. */
    public boolean hasImageWaterMark() {
        return access().optBoolean("IMAGE_WATER_MARK", true);
    }

    public boolean hasDocWaterMark() {
        return access().optBoolean("DOC_WATER_MARK", true);
    }

    public boolean hasBGWaterMark() {
        return access().optBoolean("BG_WATER_MARK", true);
    }

    public boolean hasOrgWaterMark() {
        return access().optBoolean("ORG_WATER_MARK", true);
    }

    // ---- limits ----

    /** Most members a new group may have. */
    public int getGroupLimit() {
        return access().optInt("GROUP_LIMIT", DEFAULT_GROUP_LIMIT);
    }

    /** Largest file that may be sent, in MB. */
    public int getFileLimit() {
        return access().optInt("FILE_LIMIT", DEFAULT_FILE_LIMIT);
    }

    /** App keys of the other companies whose people may be put in a group. */
    public List<String> getGroupCrossKeyList() {
        List<String> list = new ArrayList<>();
        JSONArray keys = access().optJSONArray("GROUP_CROSS");
        if (keys != null) {
            for (int i = 0; i < keys.length(); i++) {
                list.add(keys.optString(i));
            }
        }
        return list;
    }
}
