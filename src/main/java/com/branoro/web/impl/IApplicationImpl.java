/*
 * Answers the IApplication binder interface so another process can ask about the signed-in user,
 * tokens, locale, app name and version. Most methods are one-line reads from app-wide singletons
 * (CommonApplication, MapSDK, ConfigBean, PluginBean, MIMClient). A few start work here instead:
 * logout, restartLogin, the IDM token refresh and the update event. Asynchronous results go back
 * to the caller through the callback binder object it passes in.
 */
package com.branoro.web.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.IApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.IdmBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.MapBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.web.cb.ITgtCallback;

import org.greenrobot.eventbus.EventBus;

public class IApplicationImpl extends IApplication.Stub {
    @Override
    public String getLastUid() throws RemoteException {
        return CommonApplication.getApp().getLastUid();
    }

    @Override
    public String getAccessToken() throws RemoteException {
        return MapSDK.getAccessToken();
    }

    @Override
    public String getLanguage() throws RemoteException {
        return LocaleHelper.getLanguage(CommonApplication.getAppContext());
    }

    @Override
    public void logout(boolean isDelPwd) throws RemoteException {
        // When isDelPwd is true the login screen gets an empty password; otherwise the value
        // stored under "user_password" is decrypted so the login form can be prefilled with it.
        final String password = isDelPwd?"":
                AlgorithmUtil.MdCipher.decryptString(ConfigBean.getInstance().get("user_password"));
        // The login screen is opened only from the success callback, so the current screen stays
        // in place until the logout reports success.
        LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                // An empty user extra is sent together with the password captured before the
                // logout began.
                intent.putExtra("user", "");
                intent.putExtra("password", password);
                intent.setComponent(new ComponentName(CommonApplication.getAppContext(), "com.branoro.activity.LoginActivity"));
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an Activity; CLEAR_TASK with it removes every existing activity
                // in the task, so the login screen stands alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CommonApplication.getApp().startActivity(intent);
                try {
                    String sysUid = ConfigBean.getInstance().get("sys_last_login_page_username");
                    TextUtils.isEmpty(sysUid);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void doWebFinish() throws RemoteException {

    }

    @Override
    public String getAppkey() throws RemoteException {
        return CommonApplication.getApp().getBaseAppKey();
    }


    @Override
    public String getOrgUserExtras(MapUserInfo user) throws RemoteException {
        // The organization user is looked up by uid and IM app key once and kept in user.arg, so
        // later calls with the same object skip the database. A lookup that finds nothing stores
        // null, so the next call queries again, and the method returns an empty string.
        OrganizationUser oUser;
        if (user.arg == null) {
            user.arg = oUser = OrganizationUserDao.getInstance().queryForId(user.getUid(), MIMClient.getAppKey());
        } else {
            oUser = (OrganizationUser) user.arg;
        }
        return oUser != null ? oUser.getExtras() : "";
    }

    @Override
    public boolean isMapLogin() throws RemoteException {
        return MapSDK.isLogin();
    }

    @Override
    public MapUserInfo getMapCurrentUser() throws RemoteException {
        return MapSDK.getCurrentUser();
    }

    @Override
    public VersionInfo getVersionInfo() throws RemoteException {
        return PluginBean.getInstance(CommonApplication.getApp()).getNewVersionInfo();
    }

    @Override
    public String getMapUid() throws RemoteException {
        return MapSDK.getUid();
    }

    @Override
    public String getUserPassword() throws RemoteException {
        return ConfigBean.getInstance().get("user_password");
    }

    @Override
    public String getAppName() throws RemoteException {
        // Stays empty if the package manager cannot find this app's own package.
        String appName = "";
        try {
            Context context = CommonApplication.getApp();
            PackageManager packageManager = context.getPackageManager();
            appName = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    @Override
    public String getAppVersion() throws RemoteException {
        return URL.APP_VERSION;
    }

    @Override
    public int getAppBuild() throws RemoteException {
        return URL.APP_BUILD;
    }

    @Override
    public String getDownloadUrl(String mdownUrl) throws RemoteException {
        return URL.getDownloadUrl(mdownUrl);
    }

    @Override
    public void postUpdateAppEvent() throws RemoteException {
        // Subscribers in this process receive the update request through the default EventBus.
        EventBus.getDefault().post(new UpdateAppEvent());
    }

    @Override
    public void restartMainProgressWebService() throws RemoteException {
        MLog.d("IApplicationImpl restartMainProgressWebService");
    }

    @Override
    public void restartLogin() throws RemoteException {
        // The username comes from the current IM user, so an IM session must exist before this is
        // called.
        LoginBean.getInstance().doRestart(MIMClient.getIMUserInfo().getUser().getUsername());
    }

    @Override
    public void getIdmTgt(final ITgtCallback cb) throws RemoteException {
        // The token refresh completes asynchronously and its result string is passed on to the
        // remote callback. A RemoteException, such as one thrown when the caller's process has
        // gone, is printed and dropped.
        IdmBean.getInstance().updateIdmToken(new IdmBean.TgtCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    cb.onResult(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public IMUserInfo getIMUserInfo() throws RemoteException {
        return MIMClient.getIMUserInfo();
    }

    @Override
    public String getAvatarUrl() throws RemoteException {
        // Any failure while building the avatar URL is logged and turns into a null return.
        String url = null;
        try {
            url = MapBean.getInstance(CommonApplication.getApp()).getAvatarUrl(false);
        } catch (Exception e) {
            MLog.e(e);
        }
        return url;
    }
}
