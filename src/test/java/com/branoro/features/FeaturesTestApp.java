package com.branoro.features;

import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.bumptech.glide.request.RequestListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application of the feature modules' tests until the app's ConnectApplication is in the
 * build: CommonApplication with the user logged in on the stand-in (FeaturesTestSupport.login),
 * the users' names and the members of the chats the test sets.
 */
public class FeaturesTestApp extends CommonApplication {
    public static final String APP_KEY = "c2549d8e";

    UserInfo user;
    final Map<String, UserInfo> users = new HashMap<>();
    final Map<String, List<UserInfo>> members = new HashMap<>();

    @Override public String getLastUid() { return user == null ? null : user.getUid(); }
    @Override public String getLastName() { return user == null ? null : user.getCn(); }
    @Override public String getServerPackageName() { return getPackageName(); }
    @Override public int getServiceRecMode(int callerUid) { return 0; }
    @Override public UserInfo getUserByUid(String uid) { return users.get(uid); }
    @Override public String getNickName(String uid, String department) { return getNickName(uid); }
    @Override public String getAccessToken() { return user == null ? "" : user.getAccessToken(); }
    @Override public IBinder matchBinder(String serviceName) { return null; }
    @Override public UserInfo getMcUser() { return user; }
    @Override public void loadUrlImage(ImageView imageView, String image, int section) { }
    @Override public void loadProfilePicture(ImageView imageView, String uid, @Nullable RequestListener<Drawable> listener) { }
    @Override public JSONObject createH5Extra(Map<String, String> params) { return new JSONObject(); }
    @Override public void setLock(boolean lock) { }
    @Override public boolean isLock() { return false; }
    @Override public void glideResume() { }
    @Override public void glidePause() { }
    @Override public void onLogout() { user = null; }
    @Override public void clearData() { }
    @Override public String getLanguage() { return "en"; }
    @Override public String getBaseAppKey() { return APP_KEY; }
    @Override public List<String> getGroupMembers(String sid) {
        List<String> uids = new ArrayList<>();
        for (UserInfo info : getMembersById(sid)) {
            uids.add(info.getUid());
        }
        return uids;
    }
    @Override public List<UserInfo> getMembersById(String sid) {
        List<UserInfo> list = members.get(sid);
        return list == null ? new ArrayList<UserInfo>() : new ArrayList<>(list);
    }
    @Override public String getNickName(String uid) {
        UserInfo info = users.get(uid);
        return info == null ? uid : info.getCn();
    }
    @Override public boolean isLogin() { return user != null; }
    @Override public Object regLinkBean(FragmentActivity activity) { return null; }
    @Override public void unRegLinkBean(Object object) { }
    @Override public void reportError(Exception e) { }
    @Override public void reportException(Throwable throwable) { }
}
