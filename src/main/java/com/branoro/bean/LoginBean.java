/*
 * Drives login, relogin and logout, choosing between two back ends by the static loginType: the IM
 * client (MIMClient) or MapSDK. IM logins run on the app thread pool, move session data to IM,
 * record the user id and connect with options from prepareMIMSdkOption. Those options differ only
 * in the restart flag and password type. Logout first notifies the application, then clears the
 * database and, depending on the flag and back end, other app data. In both back ends it then logs
 * out of the IM client and calls the listener back on the main thread.
 */
package com.branoro.bean;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.McDatabaseHelper;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.MIMSdkOption;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.type.LoginType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.SyncUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class LoginBean {

    /**
     * Every method switches on this value; it defaults to IM.
     */
    public static LoginType loginType = LoginType.IM;

    public static String getDefaultAutoPw() {
        //自动登录使用的默认密码
        return "q!1W@2e#3";
    }

    /**
     * The last user id comes from MapSDK under MAM and from the IM client otherwise.
     */
    public static String getLastUid() {
        return loginType == LoginType.MAM ? MapSDK.getUid() : MIMClient.getUsername();
    }

    public interface LogoutListener {
        void onSuccess();
    }

    private static LoginBean instance;

    private LoginBean() {
    }

    /**
     * Creates the instance lazily, taking the class lock only while it is still null.
     */
    public static LoginBean getInstance() {
        if (instance == null) {
            synchronized (LoginBean.class) {
                if (instance == null) {
                    instance = new LoginBean();
                }
            }
        }
        return instance;
    }

    public void doLoginDelay(final String username) {
        // Waits 1000 ms, then logs in again on the main thread; timer errors are only logged.
        Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                doRestart(username);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }

    public void doLoginFromH5(final String username, final String password) {
        // Stores true under "sys_login_from_h5"; doLogin and faceLogin store false under the same
        // key.
        ConfigBean.getInstance().config("sys_login_from_h5", true);
        MapSDK.setUid(username);
        // Unlike doLogin, this path connects through the IM client whatever loginType is, skips
        // session migration and uses a plain named thread instead of the app pool.
        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionBean.getInstance();
                    MIMClient.connect(prepareMIMSdkOption(username, password, false, 0));
                } catch (Exception e) {
                    MLog.e(e.getMessage());
                }
            }
        });
        loginThread.setName("LoginThread");
        loginThread.start();
    }

    public void doLogin(final String username, final String password) {
        ConfigBean.getInstance().config("sys_login_from_h5", false); //APP登录
        MapSDK.setUid(username);
        switch (loginType) {
            case IM:
                // An empty Observable completes at once, so doOnTerminate simply runs the action
                // on an app pool thread, keeping the login off the caller's thread.
                Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Session data is migrated before connecting, and the uid is set again on
                        // the pool thread just before connect.
                        SessionBean.getInstance().migrateSessionDataToIM();
                        MapSDK.setUid(username);
                        MIMClient.connect(prepareMIMSdkOption(username, password, false, 0));
                    }
                }).subscribe();
                break;
            case MAM:
                MapSDK.login(CommonApplication.getAppContext(), username, password);
                break;
        }
    }

    /**
     * passwordType is 0 for password logins and 2 for face login; isReLogin is true only when
     * called from doRestart.
     */
    public MIMSdkOption prepareMIMSdkOption(String username, String password, boolean isReLogin, int passwordType) {
        MIMSdkOption option = new MIMSdkOption();
        option.username = username;
        option.password = password;
        String accessToken = ConfigBean.getInstance().get("user_accesstoken");
        // A stored access token is passed along when present; otherwise the option keeps its
        // default.
        if (!TextUtils.isEmpty(accessToken)) {
            option.accessToken = accessToken;
        }
        option.passwordType = passwordType;
        option.isRestart = isReLogin;
        return option;
    }

    /**
     * 退出登录，并清除应用数据
     */
    public void doLogoutImmediately(final LogoutListener listener) {
        doLogout(listener, true);
    }

    /**
     * 退出登录，不清除应用数据
     */
    public void doLogout(final LogoutListener listener) {
        doLogout(listener, false);
    }

    /**
     * onLogout on the application runs synchronously on the caller's thread before any background
     * cleanup starts.
     */
    private void doLogout(final LogoutListener listener, final boolean clearAppData) {
        CommonApplication.getApp().onLogout();
        switch (loginType) {
            case IM:
                Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        try {
                            McDatabaseHelper.clear();
                            // Under IM, the service, module and sync-account cleanup runs only
                            // when app data is cleared too. Under MAM that cleanup always runs,
                            // and only clearData depends on the flag.
                            if (clearAppData) {
                                CommonApplication.getAppContext().clearData();
                                ServiceBean.doLogout();
                                ModuleBean.getInstance(CommonApplication.getAppContext()).logout(null);
                                SyncUtil.removeSyncAccount(CommonApplication.getAppContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block logs out of IM with the last user's uid, or null
                            // if there is none, and calls the listener even when cleanup threw.
                            MapUserInfo mapUserInfo = MapSDK.getLastUser();
                            MIMClient.logout(mapUserInfo != null ? mapUserInfo.getUid() : null);
                            doLogoutCallback(listener);
                        }
                    }
                }).subscribe();
                break;
            case MAM:
                Thread logoutThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            McDatabaseHelper.clear();
                            if (clearAppData) {
                                CommonApplication.getAppContext().clearData();
                            }
                            ServiceBean.doLogout();
                            ModuleBean.getInstance(CommonApplication.getAppContext()).logout(null);
                            SyncUtil.removeSyncAccount(CommonApplication.getAppContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            MapUserInfo mapUserInfo = MapSDK.getLastUser();
                            MIMClient.logout(mapUserInfo != null ? mapUserInfo.getUid() : null);
                            doLogoutCallback(listener);
                        }
                    }
                });
                logoutThread.setName("LogoutThread");
                logoutThread.start();
                break;
        }
    }

    private void doLogoutCallback(final LogoutListener listener) {
        // Subscribing on the main thread makes the empty Observable complete there, so onSuccess
        // runs on the main thread. A null listener is skipped.
        Observable.empty().subscribeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }).subscribe();
    }

    public void doRestart(final String username) {
        // The stored password is kept encrypted and is decrypted here before either back end uses
        // it.
        final String password = AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password"));
        if (loginType == LoginType.IM) {
            // Under IM nothing happens when either the username or the stored password is empty,
            // and no error is reported.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        SessionBean.getInstance().migrateSessionDataToIM();
                        MapSDK.setUid(username);
                        // isReLogin set to true marks this connect as a restart.
                        MIMClient.connect(prepareMIMSdkOption(username, password, true, 0));
                    }
                }).subscribe();
            }
        } else {
            // Under MAM the restart goes through doLogin, which also resets the H5 flag to false.
            doLogin(username, password);
        }
    }

    /**
     * Works like the IM branch of doLogin but uses passwordType 2 and does not check loginType.
     */
    public void faceLogin(final String username, final String password) {
        ConfigBean.getInstance().config("sys_login_from_h5", false);
        MapSDK.setUid(username);
        Observable.empty().subscribeOn(AppUtil.appPool()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                SessionBean.getInstance().migrateSessionDataToIM();
                MapSDK.setUid(username);
                MIMClient.connect(prepareMIMSdkOption(username, password, false, 2));
            }
        }).subscribe();
    }

    public boolean isLogin() {
        // Under MAM, MapSDK decides; otherwise the application's own login state is used.
        return loginType == LoginType.MAM ? MapSDK.isLogin() : CommonApplication.getApp().isLogin();
    }

    /**
     * 验证码登录时，密码等于上次登录的验证码，或带有"#VALID_CODE#"前缀
     */
    public boolean isLoginByVerifyCode() {
        // Example: a password "#VALID_CODE#123456" counts as a code login even when it differs
        // from the stored last code.
        return TextUtils.equals(MIMClient.getPassword(), ConfigBean.getInstance().get("sys_last_login_verify_code"))
                || MIMClient.getPassword().startsWith("#VALID_CODE#");
    }
}
