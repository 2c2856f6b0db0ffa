/*
 * A process-wide singleton lock helper that decides when to send the user to an unlock screen.
 * checkAndStartUnlockActivity defers to the inherited isUnLock check and opens an unlock page only
 * when that check fails. The page shown is the pattern screen if a lock pattern is both set and
 * enabled in SettingBean; otherwise it is the fingerprint screen. A list of activity classes is
 * kept and exposed through getFilterClassName.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.Intent;

import com.branoro.activity.LoginActivity;
import com.branoro.activity.SetLockActivity;
import com.branoro.activity.SettingFingerUnlockActivity;
import com.branoro.activity.SettingUnlockActivity;
import com.branoro.activity.SplashActivity;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.crop.CropImageActivity;

import java.util.ArrayList;
import java.util.List;

public class SeckenPatternBean extends PatternBean {
    /**
     * Created by the first getInstance call, and the context passed then is kept; contexts passed
     * to later calls are ignored.
     */
    private static SeckenPatternBean seckenPatternBean;
    private  Context context;
    /**
     * getFilterClassName returns this same list object, so a caller's changes to it are seen here.
     */
    private List<Class<?>> filterClassName = new ArrayList<>();

    private SeckenPatternBean(Context context) {
        super(context);
        this.context = context;
        filterClassName.add(LoginActivity.class);
        filterClassName.add(SetLockActivity.class);
        filterClassName.add(SettingUnlockActivity.class);
        filterClassName.add(SplashActivity.class);
        filterClassName.add(LoginActivity.class);
        filterClassName.add(SetLockActivity.class);
        filterClassName.add(SettingFingerUnlockActivity.class);
        filterClassName.add(CropImageActivity.class);
        filterClassName.add(CaptureActivity.class);
    }

    public static SeckenPatternBean getInstance(Context context) {
        if (seckenPatternBean == null) {
            seckenPatternBean = new SeckenPatternBean(context);
        }
        return seckenPatternBean;
    }

    @Override
    public boolean checkAndStartUnlockActivity(Filter filter) {
        if (isUnLock(filter)) {
            return false;
        }
        gotoUnlockPage();
        return true;
    }


    public void gotoUnlockPage() {
        if (SettingBean.getInstance().isLockPatternSet() && SettingBean.getInstance().isLockPatternEnable()){
            // gotoUnlockActivity
            Intent intent = new Intent(context, SettingUnlockActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
            // CLEAR_TOP reuses an existing unlock screen and closes any activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else {
            Intent intent = new Intent(context, SettingFingerUnlockActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    /**
     * Works like gotoUnlockPage(), but also passes the caller's tag to the unlock screen as the
     * "from" extra.
     */
    public void gotoUnlockPage(String from) {
        if (SettingBean.getInstance().isLockPatternSet() && SettingBean.getInstance().isLockPatternEnable()){
            // gotoUnlockActivity
            Intent intent = new Intent(context, SettingUnlockActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", from);
            context.startActivity(intent);
        }else {
            Intent intent = new Intent(context, SettingFingerUnlockActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", from);
            context.startActivity(intent);
        }
    }


    public List<Class<?>> getFilterClassName() {
        return filterClassName;
    }


}
