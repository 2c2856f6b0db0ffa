/*
 * Decides when the app shows its pattern-lock screen, and manages the stored pattern and its
 * failed-attempt counter. The app-level callbacks make the decision: onAppForeground combines the
 * in-memory lock flag, the duration it is given and a one-shot skip, then opens LockActivity over
 * the current activity unless that activity's class is filtered. A second in-memory flag, set
 * through startForResultFlag before an outside screen is launched, becomes the skip when the app
 * goes to the background; creating or resuming any activity clears it. Patterns are stored in
 * SettingBean as an MD5 of their row/column digits, and the remaining-attempts count is kept in
 * ConfigBean.
 */
package com.branoro.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.andrognito.patternlockview.PatternLockView;
import com.drarezo.lifecycle.McAppCallbacks;
import com.drarezo.util.MMKVExtension;
import com.branoro.ConnectApplication;
import com.branoro.activity.LockActivity;
import com.branoro.activity.LoginActivity;
import com.branoro.activity.LoginSelectActivity;
import com.branoro.activity.SplashActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.SystemBean;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.BaseApplication;
import com.branoro.commonui.type.ProcessType;
import com.branoro.commonui.util.MD5Util;
import com.branoro.crop.CropImageActivity;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.type.MainFromType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockBean implements McAppCallbacks, Application.ActivityLifecycleCallbacks {

    /**
     * Compared with the duration passed to onAppForeground; a value above it forces the lock even
     * when the stored lock flag is false.
     */
    private static final long THRESHOLD = 60000;
    private static final String KEY_LOCK = "lock";
    private static final String KEY_REQUEST_START_RESULT = "startForResult";

    /**
     * Holds the application context, so the singleton keeps no activity alive.
     */
    private Context context;
    /**
     * One-shot: set in onAppBackground when an outside screen was opened for a result, then read
     * and cleared by the next onAppForeground.
     */
    private boolean skipLock = false;

    private static LockBean instance;

    /**
     * Registers only for the app-level foreground/background callbacks, and the cast requires the
     * application to be a BaseApplication; the activity methods below run only where this instance
     * is also registered as activity lifecycle callbacks.
     */
    private LockBean(Context context) {
        this.context = context.getApplicationContext();
        ((BaseApplication) context.getApplicationContext()).registerMcAppCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creating one of the app's own activities drops the request, so the skip applies only
        // when the app was backgrounded by an outside screen.
        startForResultFlag(false);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Returning to one of the app's own screens also ends the request.
        startForResultFlag(false);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onAppStartup() {

    }

    @Override
    public void onAppForeground(long activeDuration) {
        // Example: with the flag false, activeDuration 90000 and skipLock false, this gives true;
        // the same call with skipLock true gives false however long the duration.
        boolean lock = (isLock() || activeDuration > THRESHOLD) && !skipLock;
        // With no pattern set there is nothing to unlock, so in that case false is always stored.
        lock = lock && SettingBean.getInstance().isLockPatternSet();
        // Cleared before the flag is stored, so the skip covers just this one return to the
        // foreground.
        skipLock = false;
        // Stored so that isLock reports the state, and a later foreground keeps locking until the
        // flag is cleared.
        MMKVExtension.Companion.memoryKV().putBoolean(context, KEY_LOCK, lock);
        if (lock) {
            // AppManager supplies the activity on top; startLockCheck may still decline to cover
            // it.
            startLockCheck(AppManager.getCurrentActivity());
        }
    }

    @Override
    public void onAppBackground(long activeDuration) {
        // If the flag is still set here, the app went to the background while an outside screen
        // was being opened for a result, so the next foreground is not locked.
        if (MMKVExtension.Companion.memoryKV().getBoolean(context, KEY_REQUEST_START_RESULT, false)) {
            skipLock = true;
            startForResultFlag(false);
        }
    }


    /**
     * Activities that the lock page must not cover; filled in the static block at the end of the
     * class.
     */
    private static List<Class<?>> filterClassName = new ArrayList<>();

    /**
     * The context matters only on the first call, which builds the instance; later calls ignore
     * it.
     */
    public static LockBean getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (LockBean.class) {
                if (instance == null) {
                    instance = new LockBean(context);
                }
            }
        }
        return instance;
    }

    public boolean isLock() {
        // Reads the flag written by onAppForeground and resetPatternFailedTimes, and defaults to
        // false when nothing was stored.
        return MMKVExtension.Companion.memoryKV().getBoolean(context, KEY_LOCK, false);
    }


    /**
     * 设置是否正在打开需要返回结果的页面（如系统拍照）的标志，
     * 置位时下一次回到前台会跳过锁屏
     */
    public void startForResultFlag(boolean isStart) {
        MMKVExtension.Companion.memoryKV().putBoolean(context, KEY_REQUEST_START_RESULT, isStart);
    }

    public void startLockCheck(Activity activity) {
        // apply returns true for activities that must not be covered, which includes every
        // activity outside the main process.
        boolean apply = apply(activity.getClass().getSimpleName());
        if (!apply && SettingBean.getInstance().isLockPatternSet()
                && !(activity instanceof LockActivity)) {
            gotoUnlockPage(activity);
        }
    }

    /**
     * Called with the intent that opened the main page; only an arrival from the splash or guide
     * screen opens the unlock page, and any other or missing "from" value does nothing.
     */
    public void startInMainPage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("from")) {
            MainFromType from = (MainFromType) extras.getSerializable("from");
            if (from != null && (from == MainFromType.SPLASH || from == MainFromType.GUIDE)) {
                gotoUnlockPage(context);
            }
        }
    }


    /**
     * Checks the pattern again because startInMainPage reaches here without checking it.
     */
    private void gotoUnlockPage(Context context) {
        if (SettingBean.getInstance().isLockPatternSet()) {
            // Mode 4 when the pattern is enabled, otherwise 5; LockActivity interprets the number.
            LockActivity.intent(context).mode(
                    SettingBean.getInstance().isLockPatternEnable() ? 4 : 5
            ).start();
        }
    }


    /**
     * Returns true when the lock should be skipped. Outside the main process it always returns
     * true; in the main process it returns true only when the name is non-empty and some filtered
     * class's simple name contains it, so an empty name gives false.
     */
    public boolean apply(String context) {
        boolean filter = true;
        if (ConnectApplication.getInstance().getProcess() == ProcessType.MAIN) {
            filter = false;
            if (!TextUtils.isEmpty(context)) {
                for (Class<?> c : filterClassName) {
                    String name = c.getSimpleName();
                    // A substring test on the filtered name: "CropImageActivity" matches itself,
                    // and a shorter name such as "Login" would also match "LoginActivity".
                    if (name.contains(context)) {
                        filter = true;
                        break;
                    }
                }
            }
        }
        return filter;
    }


    /**
     * Null gives an empty string. Each dot appends its row and then its column, so the dots (0,0),
     * (1,2), (2,1) become "001221".
     */
    private String patternToString(List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }

        int patternSize = pattern.size();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < patternSize; i++) {
            PatternLockView.Dot dot = pattern.get(i);
            sb.append(String.valueOf(dot.getRow())).append(String.valueOf(dot.getColumn()));
        }

        return sb.toString();
    }


    public boolean authPatternLock(List<PatternLockView.Dot> pattern) {
        // Uses the same encoding and MD5 as openPatternLock, so redrawing the saved pattern
        // produces the stored hash.
        String newPattern = MD5Util.getMd5(patternToString(pattern));
        return TextUtils.equals(newPattern, SettingBean.getInstance().getLockPattern());
    }

    /**
     * Besides the hash, it marks the pattern as set and enabled, which are the flags that
     * onAppForeground and gotoUnlockPage check.
     */
    public void openPatternLock(List<PatternLockView.Dot> pattern) {
        String newPattern = MD5Util.getMd5(patternToString(pattern));
        SettingBean.getInstance().setLockPattern(newPattern);
        SettingBean.getInstance().setLockPatternSet(true);
        SettingBean.getInstance().setLockPatternEnable(true);
    }


    /**
     * Reads, decrements and writes back the remaining-attempts count. After a reset to 5,
     * successive calls return 4, 3, 2, 1, 0 and then negative values, because nothing stops at
     * zero.
     */
    public int getAndDecreasePatternFailedTimes() {
        int times = ConfigBean.getInstance().getInt("user_pattern_failed_time") - 1;
        ConfigBean.getInstance().config("user_pattern_failed_time", times, true);
        return times;
    }


    /**
     * Clears the lock flag as well as restoring 5 attempts, so the next foreground locks only if
     * the duration exceeds THRESHOLD.
     */
    public void resetPatternFailedTimes() {
        MMKVExtension.Companion.memoryKV().putBoolean(context, KEY_LOCK, false);
        ConfigBean.getInstance().config("user_pattern_failed_time", 5, true);
    }


    /**
     * Session state is torn down before navigating, so the login screen starts without the old
     * cookies, modules or lock flag.
     */
    public void clickOtherLogin(FragmentActivity activity) {
        // Reset configuration
        LockBean.getInstance(activity).resetPatternFailedTimes();
        // Clear cookies
        SystemBean.getInstance().clearCookie(activity);

        EventBus.getDefault().post(new LogoutEvent());
        Countly.sharedInstance().logout();
        ConnectApplication.getInstance().setMailConfig(null);
        ConferenceUtil.exitVideoConference();

        ModuleBean.getInstance(activity).release();

        // With face unlock enabled the user goes to LoginSelectActivity, otherwise straight to
        // LoginActivity.
        if (SettingBean.getInstance().isLockFaceEnable()) {
            activity.startActivity(new Intent(activity, LoginSelectActivity.class));
        } else {
            LoginActivity.intent(activity)
                    .start();
        }
        // Finishing the caller keeps the back button from returning to the logged-out page.
        activity.finish();
    }

    //重置本地所有手势开关、保存的密码、指纹状态
    public void resetLocalAuth() {
        SettingBean.getInstance().setSkipLockPattern(false);
        SettingBean.getInstance().setLockPatternSet(false);
        SettingBean.getInstance().setLockPatternEnable(false);
        SettingBean.getInstance().setLockFingerprintEnable(false);
        SettingBean.getInstance().setLockPattern("");
        resetPatternFailedTimes();

    }

    //重置本地所有手势开关、保存的密码、指纹状态，但是不重置锁屏跳过状态
    public void resetLocalAuthWithoutSkip() {
        SettingBean.getInstance().setLockPatternSet(false);
        SettingBean.getInstance().setLockPatternEnable(false);
        SettingBean.getInstance().setLockFingerprintEnable(false);
        SettingBean.getInstance().setLockPattern("");
        resetPatternFailedTimes();

    }

    public interface Filter {
        boolean apply(String context);
    }

    static {
        // Order does not matter, because apply scans the whole list.
        filterClassName.add(LoginActivity.class);
        filterClassName.add(LockActivity.class);
        filterClassName.add(SplashActivity.class);
        filterClassName.add(LoginActivity.class);
        filterClassName.add(CropImageActivity.class);
        filterClassName.add(CaptureActivity.class);
    }
}
