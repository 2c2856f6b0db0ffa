// The app's session and identity, for H5 pages.
package com.branoro;

import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.web.cb.ITgtCallback;

interface IApplication {
    String getLastUid();
    String getAccessToken();
    String getLanguage();
    void logout(boolean isDelPwd);
    void doWebFinish();
    String getAppkey();
    String getOrgUserExtras(in MapUserInfo user);
    boolean isMapLogin();
    MapUserInfo getMapCurrentUser();
    VersionInfo getVersionInfo();
    String getMapUid();
    String getUserPassword();
    String getAppName();
    String getAppVersion();
    int getAppBuild();
    String getDownloadUrl(String mdownUrl);
    void postUpdateAppEvent();
    void restartMainProgressWebService();
    void restartLogin();
    void getIdmTgt(ITgtCallback cb);
    IMUserInfo getIMUserInfo();
    String getAvatarUrl();
}
