/*
 * Abstract application that stores itself in a static field on creation, so that getAppContext and
 * getApp can return it. It declares the services subclasses must supply: user lookup, tokens,
 * image loading, messaging hooks, login and lock state, group members and error reporting. It
 * repeats its parent's default-font-scale reset and keeps a few mutable fields (call state, phone
 * list, phone) with plain getters and setters. Several methods have empty, null- or zero-returning
 * defaults that subclasses may override.
 */
package com.branoro.commonui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.branoro.commonui.model.UserInfo;
import com.branoro.commonui.widget.swipebacklayout.SwipeBackHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class CommonApplication extends BaseApplication {
    /**
     * Null until onCreate runs; both static getters return this one reference, so callers that run
     * earlier see null.
     */
    protected static CommonApplication appContext = null;
    /**
     * Starts as TelephonyManager.CALL_STATE_IDLE and changes only through setCallState.
     */
    int callState = TelephonyManager.CALL_STATE_IDLE;
    ArrayList<String> phoneList;
    String phone;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate, so code run from the parent's onCreate cannot yet reach
        // this instance through getAppContext.
        appContext = this;
        AppManager.attach(this);
        SwipeBackHelper.init(this, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Same rule as the parent: any font scale other than 1 is replaced by the default
        // configuration before the resources are returned.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    public static CommonApplication getAppContext() {
        return appContext;
    }

    public static CommonApplication getApp() {
        return appContext;
    }

    /**获取当前包环境
     */
    public String getHost() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    public abstract String getLastUid();

    public abstract String getLastName();

    public abstract String getServerPackageName();

    /**
     * @param callerUid 呼叫方
     */
    public abstract int getServiceRecMode(final int callerUid);

    public abstract UserInfo getUserByUid(String uid);

    public abstract String getNickName(String uid, String department);

    public String getStringByName(String name) {
        // getIdentifier returns 0 when no string resource has that name, and getString(0) then
        // throws Resources.NotFoundException.
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return getString(id);
    }

    @NonNull
    public abstract String getAccessToken();

    public long getAccessTokenUpdateTime() {
        // Default of 0 for subclasses that do not track when the token was refreshed.
        return 0;
    }

    public abstract IBinder matchBinder(String serviceName);

    public boolean hasVideoConferenceDdnAccess() {
        return false;
    }

    public abstract UserInfo getMcUser();

    public abstract void loadUrlImage(ImageView imageView, String image, int section);

    public abstract void loadProfilePicture(ImageView imageView, String uid, @Nullable RequestListener<Drawable> listener);

    public void loadProfilePicture(ImageView imageView, String uid, boolean leak, @Nullable RequestListener<Drawable> listener) {
    }

    public void loadProfilePicture(ImageView imageView, String uid, boolean cropCircle, boolean useSquare, @Nullable RequestListener<Drawable> listener) {
    }

    @Deprecated
    public void loadHeadImage(ImageView imageView, String uid, String phone) {
        // The phone argument is not used; only the uid reaches the three-argument overload, with
        // no listener.
        loadProfilePicture(imageView, uid, null);
    }

    public void sendMessage(String sid, String toUid, String body) {

    }

    public void loadProfile(TextView textview, String info, String phone, String sign) {
    }

    @Nullable
    @WorkerThread
    public Observable preLoadUsers(String... uid) {
        // Default returns null, so callers must check before subscribing.
        return null;
    }

    public abstract JSONObject createH5Extra(Map<String, String> params);

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public ArrayList<String> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(ArrayList<String> phoneList) {
        this.phoneList = phoneList;
    }

    public String getPhone() {
        // Recomputed on every call while a user exists: the mobile number if non-empty, else the
        // telephone number. With no user, the last computed or setPhone value is returned, which
        // may be null.
        if (getMcUser() != null) {
            phone = TextUtils.isEmpty(getMcUser().getMobile()) ? getMcUser().getTelephonenumber() : getMcUser().getMobile();
        }
        return phone;
    }

    public String getMail() {
        return getMcUser() != null ? getMcUser().getMail() : null;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public abstract void setLock(boolean lock);

    public abstract boolean isLock();

    public abstract void glideResume();

    public abstract void glidePause();

    public abstract void onLogout();

    public abstract void clearData();

    public abstract String getLanguage();

    @NonNull
    public abstract String getBaseAppKey();

    public abstract List<String> getGroupMembers(String sid);

    public abstract List<UserInfo> getMembersById(String sid);

    public abstract String getNickName(String sid);
    /**
     * 是否已登陆美云
     */
    public abstract boolean isLogin();

    public abstract Object regLinkBean(FragmentActivity activity);

    public abstract void unRegLinkBean(Object object);

    public abstract void reportError(Exception e);
}
