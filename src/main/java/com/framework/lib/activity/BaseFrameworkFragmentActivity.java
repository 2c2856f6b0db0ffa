/*
 * Base activity that runs a fixed startup sequence and gives subclasses shared helpers for
 * requests, resources, navigation, a loading dialog and runtime permissions. onCreate requests the
 * window feature, sets the orientation, sets the layout and styles the system bar. It then reads
 * the launch extras and calls the subclass hooks initViews, initEvents and initDatas in that
 * order. Request helpers pass this activity to RequestUtils, and onDestroy cancels requests under
 * a tag built from hashCode. Permission helpers subscribe RxPermissions results to consumers that
 * forward each outcome to abstract callbacks. Returning from the settings page with
 * REQUEST_SETTING_CODE triggers requestPermission again.
 */
package com.framework.lib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.framework.immersionbar.ImmersionBar;
import com.framework.lib.R;
import com.framework.lib.net.Processor;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.Permission;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.permission.RxPermissions;
import com.framework.lib.util.DoubleClickUtils;
import com.framework.lib.util.T;

import io.reactivex.functions.Consumer;

/**
 * Implements ResponseListener so the activity can be passed to RequestUtils; a failed request
 * lands in onProcessFailResult below.
 */
public abstract class BaseFrameworkFragmentActivity extends FragmentActivity implements ResponseListener {

    public static final int CREATE_LOADING = -1000;
    public static final int SHOW_LOADING = -2000;
    public static final int HIDE_LOADING = -3000;

    /**
     * onActivityResult compares incoming request codes with this value to decide whether to re-run
     * requestPermission.
     */
    protected static final int REQUEST_SETTING_CODE = 38214;

    /**
     * Null until assigned. The show, dismiss and isShowing helpers treat null as "no dialog", and
     * onDestroy dismisses it and clears it.
     */
    protected Dialog mLoadingDialog;

    /**
     * onCreate calls this twice, once to test and once to use, so it should return the same value
     * each time; a value of zero or less skips setContentView.
     */
    protected abstract int bindLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initEvents();

    protected abstract void initDatas();

    protected abstract void createLoadingDialog(boolean cancelable, CharSequence message);

    protected abstract void setLoadingDialogMessage(CharSequence message);

    protected abstract void setLoadingDialogCanelable(boolean cancelable);

    /**
     * 处理启动 Intent 携带的参数
     *
     * @param bundle
     */
    protected void initBundles(Bundle bundle){

    }
    /**
     * onCreate passes the result to requestWindowFeature before setContentView, because Android
     * rejects feature requests once content has been added.
     */
    protected int getWindowFeature(){
        return Window.FEATURE_NO_TITLE;
    }

    /**
     * Zero is the sentinel for "leave the system bar alone", so initSystemBarStyle skips
     * ImmersionBar entirely and a bar colour of 0 can't be requested.
     */
    protected int getSystemBarColor(){
        return 0;
    }

    protected void requestedOrientation(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must stay ahead of setContentView; moving it after the layout is set makes the window
        // feature request throw.
        requestWindowFeature(getWindowFeature());

        requestedOrientation();

        // For example, a subclass returning 0 gets no layout here and may set its own content
        // inside initViews.
        if(bindLayoutId() > 0){
            setContentView(bindLayoutId());
        }

        // Runs after setContentView so the bar styling applies to the window that now holds the
        // layout.
        initSystemBarStyle();

        if(getIntent() != null) {
            // getExtras returns null when the launch intent carries no extras, so initBundles
            // overrides must accept a null bundle.
            initBundles(getIntent().getExtras());
        }

        // Views exist before listeners are wired in initEvents, and both exist before initDatas
        // loads content into them.
        initViews(savedInstanceState);

        initEvents();

        initDatas();
    }

    protected void initSystemBarStyle(){
        if(getSystemBarColor() != 0) {
            ImmersionBar.with(this)
                    .statusBarColor(getSystemBarColor())     //状态栏颜色
                    .fitsSystemWindows(true)
                    .autoDarkModeEnable(true)
                    .init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing before the reference is cleared keeps the dialog window from outliving the
        // activity.
        dismissLoadingDialog();
        mLoadingDialog = null;
        // Cancels whatever RequestUtils holds under this activity's hashCode written as a decimal
        // string; requests created with an explicit tag use that tag instead.
        cancelRequest(Integer.toString(hashCode()));
    }

    /**
     * Each processNetAction and processLocalAction overload forwards its arguments unchanged to
     * the matching RequestUtils method and returns the IRequest it produces.
     */
    public final IRequest processNetAction(final String tag, Processor processor, int action_id, Object param1, Object param2){
        return RequestUtils.processNetAction(tag,this, processor, action_id, param1, param2);
    }

    public final IRequest processNetAction(Processor processor, int action_id, Object param1, Object param2){
        return RequestUtils.processNetAction(this, processor, action_id, param1, param2);
    }

    public final IRequest processNetAction(Processor processor, int action_id, Object param1){
        return RequestUtils.processNetAction(this, processor, action_id, param1);
    }

    /**
     * Unlike the other overloads, this one does not pass the activity, so the listener is whatever
     * the given request already carries.
     */
    public final IRequest processNetAction(Processor processor, IRequest request){
        return RequestUtils.processNetAction(processor,request);
    }

    public final IRequest processLocalAction(Processor processor, int action_id, Object param1){
        return RequestUtils.processLocalAction(this, processor, action_id, param1);
    }

    public final IRequest processLocalAction(Processor processor, int action_id, Object param1, Object param2){
        return RequestUtils.processLocalAction(this, processor, action_id, param1, param2);
    }

    public final IRequest createRequest(final String tag,int action_id, Object param1, Object param2){
        return RequestUtils.createRequest(tag,this, action_id, param1, param2);
    }

    public final IRequest createRequest(int action_id, Object param1, Object param2){
        return RequestUtils.createRequest(this, action_id, param1, param2);
    }

    public final IRequest createRequest(int action_id, Object param1){
        return RequestUtils.createRequest(this, action_id, param1);
    }

    public final void cancelRequest(String tag){
        RequestUtils.cancelRequest(tag);
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        show(response.getResultDesc());
    }

    /**
     * 判断是否是重复的连续请求
     */
    public boolean isDoubleRequest(){
        // Returns whatever DoubleClickUtils.isMuitClick reports; callers can use it to drop a
        // request fired again in quick succession.
        return DoubleClickUtils.isMuitClick();
    }

    protected final Drawable findDrawable(int id){
        // Valid resource ids are positive, so zero or a negative id returns null instead of making
        // ContextCompat throw a not-found error.
        if(id <= 0){
            return null;
        }
        return ContextCompat.getDrawable(this, id);
    }

    protected final Drawable findDrawableWithSet(int id){
        if(id <= 0){
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(this, id);
        if(drawable!= null) {
            // Bounds come from the minimum size; a drawable with a 48 by 24 minimum gets bounds
            // (0, 0, 48, 24), ready for callers that draw it without setting bounds themselves.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    protected final Drawable findDrawableWithSet(int id, int width, int height){
        if(id <= 0){
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(this, id);
        if(drawable!= null) {
            // Uses the given pixel size instead of the drawable's own, so width 32 and height 32
            // force a 32 by 32 box.
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    protected final int findColor(int resId){
        // Returns 0 for an invalid id, which is the same value as a fully transparent colour, so
        // callers can't tell the two apart.
        if(resId <= 0){
            return 0;
        }
        int color = ContextCompat.getColor(this, resId);
        return color;
    }

    protected final String findString(int id){
        if(id <= 0){
            return null;
        }
        return getString(id);
    }

    protected final int findDimension(int resId){
        if(resId <= 0){
            return 0;
        }
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        return getResources().getDimensionPixelSize(resId);
    }

    protected void show(CharSequence message){
        T.show(this, message);
    }

    protected void show(int rid){
        // An invalid id makes findString return null, and that null is passed straight on to
        // T.show.
        show(findString(rid));
    }

    protected final void startActivity(Class<?> cls){
        startActivity(cls, null);
    }

    protected final void startActivity(Class<?> cls, Bundle bundle){
        // Explicit intent aimed at the given class; a null bundle just leaves the intent without
        // extras.
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if(bundle != null){
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected final void startActivity(String action){
        startActivity(action, null);
    }

    protected final void startActivity(String action, Bundle bundle){
        // Implicit intent resolved by action only, so it fails at startActivity if no installed
        // activity handles the action.
        Intent intent = new Intent();
        intent.setAction(action);
        if(bundle != null){
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected final void startActivityForResult(Class<?> cls, int requestCode, Bundle bundle){
        Intent intent = new Intent(this, cls);
        if(bundle != null){
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    protected final void startActivityForResult(String action, int requestCode, Bundle bundle){
        Intent intent = new Intent();
        intent.setAction(action);
        if(bundle != null){
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    protected void createLoadingDialog(boolean cancelable, int rid){
        // Turns a string resource into text and passes it to the subclass's CharSequence version.
        createLoadingDialog(cancelable, findString(rid));
    }

    protected void setLoadingDialogMessage(int strId){
        setLoadingDialogMessage(findString(strId));
    }

    protected void showLoadingDialog(){
        if(mLoadingDialog == null){
            return;
        }
        // isFinishing is checked so no dialog window is shown for an activity that is closing, and
        // isShowing prevents a second show call.
        if(!mLoadingDialog.isShowing() && !isFinishing()){
            mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog(){
        if(isLoadingDialogShowing()){
            mLoadingDialog.dismiss();
        }
    }

    protected boolean isLoadingDialogShowing(){
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            return true;
        }
        return false;
    }

    public Dialog getLoadingDialog(){
        return mLoadingDialog;
    }

    //动态权限申请--------开始

    /**
     * 申请权限，结果统一回调授予或拒绝
     * @param permissions
     */
    @SuppressLint("CheckResult")
    public void requestPermissions(String ... permissions){
        // A new RxPermissions is built on each call; the results reach the consumers below rather
        // than a stored subscription.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(permissions)
                .subscribe(getConsumer());
    }

    /**
     * 逐个申请权限
     * @param requestCode
     * @param permissions
     */
    @SuppressLint("CheckResult")
    public void requestEachPermission(int requestCode, String ... permissions){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(requestCode, permissions)
                .subscribe(getEachConsumer());
    }

    @SuppressLint("CheckResult")
    public void requestEachPermission(String ... permissions){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(permissions)
                .subscribe(getEachConsumer());
    }

    @SuppressLint("CheckResult")
    public void requestEachCombinedPermission(int requestCode, String ... permissions){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEachCombined(requestCode, permissions)
                .subscribe(getEachCombinedConsumer());
    }

    @SuppressLint("CheckResult")
    public void requestEachCombinedPermission(String ... permissions){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEachCombined(permissions)
                .subscribe(getEachCombinedConsumer());
    }

    /**
     * The single boolean covers all requested permissions together, so both callbacks receive null
     * instead of a Permission.
     */
    protected Consumer<Boolean> getConsumer(){
        return new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean granted) throws Exception {
                if (granted) {
                    onPermissionGrantedCallBack(null);
                } else {
                    onPermissionDeniedCallBack(null);
                }
            }
        };
    }

    protected Consumer<Permission> getEachConsumer(){
        return new Consumer<Permission>() {
            @Override
            public void accept(@NonNull Permission permission) throws Exception {
                // There is no else branch: a denial with "never ask again" produces no callback
                // from this consumer.
                if (permission.granted) {
                    // 用户已经同意该权限
                    onPermissionGrantedCallBack(permission);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    onPermissionDeniedCallBack(permission);
                }
            }
        };
    }

    protected Consumer<Permission> getEachCombinedConsumer(){
        return new Consumer<Permission>() {
            @Override
            public void accept(@NonNull Permission permission) throws Exception {
                // Unlike getEachConsumer, the final else branch routes a permanent denial to
                // onPermissionShowRationale.
                if (permission.granted) {
                    // 用户已经同意该权限
                    onPermissionGrantedCallBack(permission);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    onPermissionDeniedCallBack(permission);
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    onPermissionShowRationale(permission);
                }
            }
        };
    }

    protected abstract void onPermissionGrantedCallBack(@Nullable Permission permission);
    protected abstract void onPermissionDeniedCallBack(@Nullable Permission permission);
    protected abstract void onPermissionShowRationale(@Nullable Permission permission);
    /**
     * Re-invoked by onActivityResult after the user returns from the settings page, so it must be
     * safe to call more than once.
     */
    protected abstract void requestPermission();

    protected void intoRuntimeSettingPage(){
        PermissionUtils.intoRuntimeSettingPage(this);
    }

    protected void intoRuntimeSettingPage(int requestCode){
        PermissionUtils.intoRuntimeSettingPage(this, requestCode);
    }

    protected void intoOverlaySettingPage(){
        PermissionUtils.intoOverlaySettingPage(this);
    }

    protected void intoOverlaySettingPage(int requestCode){
        PermissionUtils.intoOverlaySettingPage(this, requestCode);
    }

    protected void intoAlertWindowSettingPage(){
        PermissionUtils.intoAlertWindowSettingPage(this);
    }

    protected void intoAlertWindowSettingPage(int requestCode){
        PermissionUtils.intoAlertWindowSettingPage(this, requestCode);
    }
    //动态权限申请--------结束

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling runs first, so fragments still get their results before the
        // settings-page check.
        super.onActivityResult(requestCode, resultCode, data);
        // 在跳转到权限设置页再返回，重新申请权限
        if (REQUEST_SETTING_CODE == requestCode) {
            requestPermission();
        }
    }

    /**
     * The given names are inserted into the format string lib_permission_error_tips. Cancel closes
     * both the dialog and the activity, while OK opens the runtime settings page.
     */
    public void showRationaleDialog(String permissionNames){
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setMessage(String.format(findString(R.string.lib_permission_error_tips), permissionNames))
                .setNegativeButton(R.string.lib_permission_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Ending the activity here assumes the screen can't work without the
                        // refused permissions.
                        finish();
                    }
                }).setPositiveButton(R.string.lib_permission_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intoRuntimeSettingPage();
            }
        }).show();
    }
}
