package com.branoro.commonui;

import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.branoro.commonui.model.UserInfo;
import com.bumptech.glide.request.RequestListener;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The application for tests of the common screens, until the app's own ConnectApplication is in
 * the build: CommonApplication with its hooks answering "nobody is logged in".
 */
public class TestCommonApplication extends CommonApplication {
    @Override public String getLastUid() { return null; }
    @Override public String getLastName() { return null; }
    @Override public String getServerPackageName() { return getPackageName(); }
    @Override public int getServiceRecMode(int callerUid) { return 0; }
    @Override public UserInfo getUserByUid(String uid) { return null; }
    @Override public String getNickName(String uid, String department) { return uid; }
    @NonNull @Override public String getAccessToken() { return ""; }
    @Override public IBinder matchBinder(String serviceName) { return null; }
    @Override public UserInfo getMcUser() { return null; }
    @Override public void loadUrlImage(ImageView imageView, String image, int section) { }
    @Override public void loadProfilePicture(ImageView imageView, String uid, @Nullable RequestListener<Drawable> listener) { }
    @Override public JSONObject createH5Extra(Map<String, String> params) { return new JSONObject(); }
    @Override public void setLock(boolean lock) { }
    @Override public boolean isLock() { return false; }
    @Override public void glideResume() { }
    @Override public void glidePause() { }
    @Override public void onLogout() { }
    @Override public void clearData() { }
    @Override public String getLanguage() { return null; }
    @NonNull @Override public String getBaseAppKey() { return "test"; }
    @Override public List<String> getGroupMembers(String sid) { return Collections.emptyList(); }
    @Override public List<UserInfo> getMembersById(String sid) { return Collections.emptyList(); }
    @Override public String getNickName(String sid) { return sid; }
    @Override public boolean isLogin() { return false; }
    @Override public Object regLinkBean(FragmentActivity activity) { return null; }
    @Override public void unRegLinkBean(Object object) { }
    @Override public void reportError(Exception e) { }
    @Override public void reportException(Throwable throwable) { }
}
