/*
 * Base activity that sets up shared UI plumbing in onCreate: a CompositeDisposable for Rx
 * subscriptions, the application reference, and either a CustomActionBar or a hidden system action
 * bar. When isOverlay is true it also adds a translucent, tinted status bar. Every setContentView
 * overload then pads the content area so it clears the status bar, and the action bar when one is
 * shown. The activity registers with EventBus in onStart and unregisters in onDestroy, finishes on
 * a sticky ExitActionEvent, shows one loading dialog at a time on the UI thread, and answers
 * swipe-back callbacks through AppManager's activity stack.
 */
package com.branoro.commonui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.commonui.AppManager;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.R;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.commonui.event.BaseEvent;
import com.branoro.commonui.event.ExitActionEvent;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.util.DisposableKeeper;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.commonui.util.SystemBarTintManager;
import com.branoro.commonui.widget.swipebacklayout.SwipeBackHelper;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends RxAppCompatActivity implements DisposableKeeper, SwipeBackHelper.Delegate {
    static {
        // Runs once when the class loads; a failure is only logged, not rethrown.
        try {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        } catch (Exception e) {
            Log.e(BaseActivity.class.getSimpleName(), e.getMessage());
        }
    }

    private Dialog mDialog;
    protected CommonApplication application;
    FragmentManager fragmentManager;
    /**
     * Deprecated but still created in onCreate and disposed in onDestroy; addDisposable adds to
     * it.
     */
    protected @Deprecated
    CompositeDisposable compositeDisposable;
    protected Context context;
    private ActionBar sysActionBar;
    private CustomActionBar actionBar;
    protected Activity activity;
    /**
     * Read by the default hasActionbar; subclasses may override hasActionbar instead.
     */
    @Deprecated
    protected boolean noActionBar = false;
    protected SystemBarTintManager tintManager;
    /**
     * Passed to the CustomActionBar in onCreate, so a subclass must set it before calling
     * super.onCreate.
     */
    protected boolean needMeasureTitleWidth = false;
    protected SwipeBackHelper mSwipeBackHelper;
    @LayoutRes
    public int getCustomActionBarLayout(){return R.layout.view_common_custom_actionbar;}
    public boolean hasActionbar(){return !noActionBar;}

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's base context is whatever LocaleHelper.onAttach returns for the incoming
        // one.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * True from onResume until onStop (not onPause), read through isResumedState.
     */
    private boolean mResume = false;

    protected boolean isOverlay() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        // getBaseContext rather than this, so the field holds the wrapped base set in
        // attachBaseContext.
        this.context = getBaseContext();
        activity = this;
        fragmentManager = getSupportFragmentManager();
        sysActionBar = getSupportActionBar();
        // The cast requires the app's Application class to extend CommonApplication; otherwise it
        // throws ClassCastException.
        application = (CommonApplication) getApplicationContext();
        try {
            // The tint manager is built here so that fitAppbarOffset, called from setContentView,
            // can read it.
            if (isOverlay()) {
                tintStatusBar();
            }
            if (hasActionbar()) {
                actionBar = new CustomActionBar(this, getCustomActionBarLayout());
                actionBar.setNeedMeasureTitleWidth(needMeasureTitleWidth);
                actionBar.onCreate();
            } else if (null != sysActionBar) {
                sysActionBar.hide();
            }
        } catch (Exception e) {
            // Errors during bar setup are printed and swallowed, so the activity still starts
            // without a custom bar.
            e.printStackTrace();
        }
    }

    @ColorRes
    public int getStatusBarColor() {
        // 0 means no colour was chosen, and tintStatusBar then uses its fixed ARGB default.
        return 0;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        fitAppbarOffset();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        fitAppbarOffset();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        fitAppbarOffset();
    }

    public void fitAppbarOffset() {
        // Acts only for overlay activities on API 19 and up without FLAG_FULLSCREEN, where the
        // translucent status bar lies over the content.
        if (isOverlay() && Build.VERSION.SDK_INT >= 19 && (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            ViewGroup mainView = (ViewGroup) ((ViewGroup) getWindow().getDecorView()).findViewById(android.R.id.content);
            final View contentChild = mainView.getChildAt(0);
            // A child that fits system windows already insets itself, so padding it here would
            // double the gap.
            if (!contentChild.getFitsSystemWindows()) {
                int statusBarHeight = tintManager.getConfig().getStatusBarHeight();
                int statusBarHeightOffset = statusBarHeight + tintManager.getConfig().getActionBarHeight();
                // && binds tighter than ||, so the action bar height is added when hasActionbar is
                // true or the system bar is showing; e.g. status 24 plus bar 56 gives 80,
                // otherwise just 24.
                mainView.setPadding(0, hasActionbar() || sysActionBar != null && sysActionBar.isShowing() ? statusBarHeightOffset : statusBarHeight, 0, 0);
            }
        }
    }

    private void tintStatusBar() {
        // The translucent flag exists only from KitKat on; older versions still get a tint
        // manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        if (getStatusBarColor() == 0) {
            tintManager.setStatusBarTintColor(0xff484759);
        } else {
            tintManager.setStatusBarTintResource(getStatusBarColor());//通知栏所需颜色
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only FLAG_TRANSLUCENT_STATUS, keeps the other window flags, then applies
        // the params.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initSwipeBackFinish() {
        mSwipeBackHelper = new SwipeBackHelper(this, this);
        mSwipeBackHelper.setSwipeBackEnable(true);
        mSwipeBackHelper.setIsOnlyTrackingLeftEdge(true);
        mSwipeBackHelper.setIsWeChatStyle(true);
        mSwipeBackHelper.setShadowResId(R.drawable.sbl_shadow);
        mSwipeBackHelper.setIsNeedShowShadow(true);
        mSwipeBackHelper.setIsShadowAlphaGradient(true);
        mSwipeBackHelper.setSwipeBackThreshold(0.3f);
        mSwipeBackHelper.setIsNavigationBarOverlap(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check keeps register from throwing on a second onStart; since unregister happens
        // only in onDestroy, afterRegister runs once per instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            afterRegister();
        }
    }

    /**
     * Hook for subclasses that runs right after EventBus registration; sticky events may already
     * have been delivered by then.
     */
    protected void afterRegister() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        mResume = true;
        clearNotification(this);
    }

    private void clearNotification(Context context) {
        // Cancels the notification posted with the package name's hashCode as its id and no tag.
        int notifyId = context.getPackageName().hashCode();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mResume = false;
    }


    @Override
    protected void onDestroy() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        // References are dropped and the dialog cancelled so the destroyed activity and its window
        // are not held on to.
        context = null;
        activity = null;
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
        sysActionBar = null;
        actionBar = null;
        application = null;
        // Pairs with the registration done in onStart.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without an action bar the MENU key is consumed, so no options menu opens; otherwise the
        // key goes to the superclass.
        return hasActionbar() ? super.onKeyDown(keyCode, event) : keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (actionBar != null) {
            actionBar.onCreateOptionsMenu(menu);
            // Returning false after the custom bar fills the menu keeps the system from showing
            // its own options menu.
            return false;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (actionBar != null) {
            actionBar.onPrepareOptionsMenu(menu);
            return false;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Calls MenuBuilder's setOptionalIconsVisible through reflection so icons appear in
            // the action bar's overflow menu; any failure is printed and ignored.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    public CustomActionBar getCustomActionBar() {
        return actionBar;
    }

    @Nullable
    public ActionBar getSysActionBar() {
        return sysActionBar;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ExitActionEvent event) {
        this.finish();
    }

    public void onRightTextClick() {
    }

    public void showLoading() {
        showLoading(true);
    }

    public void showLoading(boolean cancel) {
        showLoading(null, cancel);
    }

    public void showLoading(final String msg, final boolean cancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity must not open a new dialog window.
                if (isFinishing()) {
                    return;
                }
                // A dialog already on screen is dismissed and replaced, so the new message and
                // cancel flag apply and only one dialog exists.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                if (mDialog == null) {
                    // The null check below covers a null result from DialogUtil, in which case
                    // nothing is shown.
                    mDialog = DialogUtil.showDialog(activity, msg);
                }
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.setCancelable(cancel);
                    // Outside touches never dismiss it; the back key does only when cancel is
                    // true.
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.show();
                }
            }
        });
    }

    public void hideLoading() {
        // Runs through runOnUiThread like showLoading, so it may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
    }


    @Override
    public void addDisposable(Disposable disposable) {
        // Null is ignored; a non-null disposable is kept until onDestroy disposes the whole set.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    public final boolean isResumedState() {
        return mResume;
    }

    @Override
    public boolean isSupportSwipeBack() {
        // Swipe-back is allowed whenever AppManager's stack holds at least one activity.
        return AppManager.getActivityStack().size() > 0;
    }

    @Override
    public void onSwipeBackLayoutSlide(float slideOffset) {
    }

    @Override
    public void onSwipeBackLayoutCancel() {
    }

    @Override
    public void onSwipeBackLayoutExecuted() {
        mSwipeBackHelper.swipeBackward();
    }

    @Override
    public Activity getPreviousActivity() {
        return AppManager.getPreviousActivity(this);
    }

    @Override
    public Resources getResources() {
        Resources resources;
        // For two specific package names the resources are reset to the default configuration on
        // every call, which also sets font scale to 1; other packages get them unchanged.
        if (getPackageName().equals("com.solrorix.dctest") || getPackageName().equals("com.solrorix.dc")) {
            resources = super.getResources();
            Configuration config = new Configuration();
            config.setToDefaults();//设置默认
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        } else {
            resources = super.getResources();
        }
        return resources;
    }
}
