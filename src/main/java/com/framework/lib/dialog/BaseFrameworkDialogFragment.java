/*
 * Base dialog fragment that builds its content view once and reuses it. onCreate calls initStyles;
 * onCreateView removes the title bar, inflates the bindLayoutId layout and runs initViews,
 * initEvents and initDatas, in that order, only while no view is cached. initSettings runs on
 * every onStart. The cached mView backs findViewById. mLoadingDialog is left for subclasses to
 * assign; it is shown only while the fragment is visible and is dismissed and cleared in
 * onDestroy. Resource, toast and activity-launch helpers wrap the host activity's context.
 */
package com.framework.lib.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.framework.lib.util.DoubleClickUtils;

public abstract class BaseFrameworkDialogFragment extends DialogFragment {

    /**
     * Every instance is shown under this same fragment tag by showDialog.
     */
    private static final String TAG = "BaseFrameworkDialogFragment";

    /**
     * Cached root view; stays null when bindLayoutId() returns 0 or less, and then findViewById
     * returns null.
     */
    protected View mView;
    protected Dialog mLoadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStyles();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog receives its content, so it is
        // done here, before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mView == null) {
            if (bindLayoutId() > 0) {
                mView = LayoutInflater.from(getActivity()).inflate(bindLayoutId(), container);
            }
            // These init steps run only on the first pass; a later onCreateView reuses the
            // existing views and listeners instead of rebuilding them.
            initViews(savedInstanceState);
            initEvents();
            initDatas();
        } else if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        // A reused view was detached from its old parent in the branch above, since a view that
        // still has a parent cannot be added to a new one.
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has shown the dialog, so window settings applied here act on a
        // live window, and they are applied again on each start.
        initSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed before the reference is dropped, so it is not left on
        // screen after this fragment is gone.
        dismissLoadingDialog();
        mLoadingDialog = null;
    }

    /**
     * 初始化样式，在onCreate中调用
     */
    protected abstract void initStyles();

    /**
     * 属性设置
     */
    protected void initSettings() {
    }

    //绑定布局文件
    protected abstract int bindLayoutId();

    //初始化view
    protected abstract void initViews(Bundle savedInstanceState);

    //初始化事件
    protected abstract void initEvents();

    //初始化数据
    protected abstract void initDatas();

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, BaseFrameworkDialogFragment.TAG);
    }

    public final <T extends View> T findViewById(@IdRes int resId) {
        // Unchecked cast: the caller's target type picks T, so a wrong type fails with
        // ClassCastException where the result is assigned.
        return mView != null ? (T) mView.findViewById(resId) : null;
    }

    /**
     * 验证是否重复点击
     */
    public boolean isDoubleRequest(){
        return DoubleClickUtils.isMuitClick();
    }

    /**
     * Ids of 0 or less count as absent here and in the helpers below: null drawable or string, 0
     * color or dimension.
     */
    protected final Drawable findDrawable(int id) {
        return id <= 0 ? null : ContextCompat.getDrawable(getActivity(), id);
    }

    protected final Drawable findDrawableWithSet(int id) {
        Drawable drawable = id <= 0 ? null : ContextCompat.getDrawable(getContext(), id);
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Explicit bounds are needed when a drawable is set with setCompoundDrawables; width 48 and
     * height 48 give bounds (0, 0, 48, 48).
     */
    protected final Drawable findDrawableWithSet(int id, int width, int height) {
        Drawable drawable = id <= 0 ? null : ContextCompat.getDrawable(getContext(), id);
        if (drawable != null)
            drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    protected final int findColor(int id) {
        return id <= 0 ? 0 : ContextCompat.getColor(getActivity(), id);
    }

    protected final String findString(int textRes) {
        return textRes <= 0 ? null : getActivity().getResources().getString(textRes);
    }

    protected final int findDimension(int dimenRes) {
        return dimenRes <= 0 ? 0 : getResources().getDimensionPixelSize(dimenRes);
    }

    protected void show(CharSequence desc) {
        com.framework.lib.util.T.show(getActivity(), desc);
    }

    protected void show(int id) {
        // An id of 0 passes a null message on to the toast helper.
        show(findString(id));
    }

    protected final void startActivity(Class<?> clz) {
        startActivity(clz, null);
    }

    protected final void startActivity(@Nullable Class<?> clz, @Nullable Bundle bundle) {
        Intent intent = new Intent();
        // Explicit intent aimed at clz; the bundle becomes extras only when it is non-null.
        intent.setClass(getActivity(), clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected final void startActivity(String action) {
        startActivity(action, null);
    }

    protected final void startActivity(String action, @Nullable Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected final void startActivityForResult(String action, int requestCode, @Nullable Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result comes back to this fragment's onActivityResult under requestCode.
        startActivityForResult(intent, requestCode);
    }

    protected final void startActivityForResult(@Nullable Class<?> clz, int requestCode, @Nullable Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 创建LoadingDialog
     * @param cancelable 是否可关闭
     * @param msgId 加载提示
     */
    protected void createLoadingDialog(boolean cancelable, @StringRes int msgId) {
        createLoadingDialog(cancelable, findString(msgId));
    }

    /**
     * 创建LoadingDialog
     * @param cancelable 是否可关闭
     * @param message 加载提示
     */
    protected abstract void createLoadingDialog(boolean cancelable, CharSequence message);

    /**
     * 设置是否可关闭
     * @param cancelable
     */
    protected abstract void setLoadingDialogCanelable(boolean cancelable);

    protected void setLoadingDialogMessage(@StringRes int msg) {
        setLoadingDialogMessage(findString(msg));
    }

    protected abstract void setLoadingDialogMessage(CharSequence message);


    protected void showLoadingDialog() {
        // The call does nothing unless the dialog exists, is not already showing and the fragment
        // is visible; a skipped call is not retried later.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing() && isVisible()) {
            mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (isLoadingDialogShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    protected boolean isLoadingDialogShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }


}
