/*
 * Common base for the app's activities. It wraps the base context with Emojix, caches the
 * ConnectApplication and SeckenPatternBean singletons in onCreate, and shows or hides the loading
 * dialog on ShowLoadingDialogEvent. Activity and permission results are passed on to SystemUtil
 * after the framework handling. Subclasses must call super.onCreate before using application or
 * patternBean, because both stay null until then.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarezo.sticker.emojicon.Emojix;
import com.branoro.ConnectApplication;
import com.branoro.bean.PatternBean;
import com.branoro.bean.SeckenPatternBean;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.events.ShowLoadingDialogEvent;
import com.branoro.map.sdk.util.SystemUtil;
import com.solrorix.dc.R;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class McBaseActivity extends BaseActivity implements PatternBean.Filter {

    protected ConnectApplication application;

    protected boolean clearBackgroundWhenLoaded = true;

    protected SeckenPatternBean patternBean;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every activity's context is wrapped here, before any resources or views are created.
        super.attachBaseContext(Emojix.wrap(newBase));
    }

    @Override
    public int getStatusBarColor() {
        return com.branoro.wrap.R.color.mc_title_background;
    }

    @Override
    public int getCustomActionBarLayout() {
        return R.layout.view_custom_actionbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patternBean = SeckenPatternBean.getInstance(this);
        application = ConnectApplication.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean apply(String className) {
        if (!TextUtils.isEmpty(className)) {
            List<Class<?>> filterClassName = patternBean.getFilterClassName();
            Iterator<Class<?>> iterator = filterClassName.iterator();
            while (iterator.hasNext()) {
                Class<?> next = iterator.next();
                String simpleName = next.getSimpleName();
                if (simpleName.contains(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLoadingDialogEvent dialogEvent){
        if (dialogEvent.isShow()) {
            // A show request is honoured only by the activity whose window has focus, so
            // activities in the background do not open a dialog. Hide requests are applied
            // whatever the focus.
            if (hasWindowFocus()) {
                showLoading(dialogEvent.isCancelable());
            }
        }else{
            hideLoading();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SystemUtil runs after the framework callback so it can act on the request codes it owns;
        // the same order holds for permission results below.
        SystemUtil.installApkOnActivityResult(requestCode, resultCode, data,this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SystemUtil.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }

}
