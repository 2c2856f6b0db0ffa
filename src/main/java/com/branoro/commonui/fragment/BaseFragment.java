/*
 * Base support-library fragment that ties an EventBus subscription, an RxJava disposable container
 * and a modal loading dialog to the fragment lifecycle. onCreate caches the host activity and
 * context and creates the CompositeDisposable. onStart registers with the default EventBus, and
 * onDestroyView unregisters and hides the loading dialog. onDestroy disposes everything added
 * through addDisposable, and onDetach clears mActivity and cancels any dialog. showLoading and
 * hideLoading post their work to the UI thread through mActivity, so both do nothing once the
 * fragment is detached.
 */
package com.branoro.commonui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.DialogUtil;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * fileName：BaseFragment <br>
 * for:基础Fragment <br>
 *
 */

public class BaseFragment extends RxFragment {
    /**
     * Holds subscriptions passed to addDisposable. It is created in onCreate and disposed in
     * onDestroy, so addDisposable needs onCreate to have run first.
     */
    @Deprecated
    private CompositeDisposable compositeDisposable;// Rx处理队列
    /**
     * Cached in onCreate and set to null in onDetach; showLoading and hideLoading test it before
     * posting to the UI thread.
     */
    protected FragmentActivity mActivity;
    /**
     * The single loading dialog of this fragment. It is changed only inside UI-thread runnables
     * and in onDetach, and reset to null whenever it is dismissed or cancelled.
     */
    private Dialog mDialog;
    protected Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        mActivity = getActivity();
        mContext = getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check stops a second onStart after onStop from registering twice, because
        // unregistering happens only in onDestroyView, not in onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Event delivery ends with the view. hideLoading still works here because mActivity is
        // cleared only later, in onDetach.
        EventBus.getDefault().unregister(this);
        hideLoading();
    }

    /**
     * 页面销毁时回收资源
     */
    @Override
    public void onDestroy() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }

    /**
     * The default returns false; subclasses override it to report whether they handled the back
     * press.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Deprecated
    public void addDisposable(Disposable disposable) {
        // A null disposable is ignored rather than added.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * 事件接收器
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(int event) {

    }

    public void showLoading() {
        showLoading(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // With a BaseActivity host, its custom action bar gets the menu first, then the menu is
        // cleared. With any other host the default behaviour runs.
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            final BaseActivity bActivity = (BaseActivity) activity;
            if (bActivity.getCustomActionBar() != null) {
                bActivity.getCustomActionBar().onCreateOptionsMenu(menu);
            }
            menu.clear();
        } else {
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    /**
     * Skipped when detached or when the activity is finishing. On the UI thread, a dialog already
     * showing is dismissed and replaced by a new one from DialogUtil.showDialog. For example,
     * calling showLoading() while a dialog is visible yields a fresh dialog that the back key can
     * cancel but an outside touch cannot.
     */
    public void showLoading(final boolean cancelable) {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (mDialog == null) {
                        mDialog = DialogUtil.showDialog(mActivity);
                    }
                    if (mDialog != null && !mDialog.isShowing()) {
                        mDialog.setCancelable(cancelable);
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.show();
                    }
                }
            });
        }
    }
    /**
     * Reads mDialog on the calling thread, so a show or hide posted from another thread and not
     * yet run is not reflected.
     */
    public boolean isLoading() {
        return mDialog != null && mDialog.isShowing();
    }
    /**
     * Does nothing after onDetach. Otherwise it dismisses the dialog on the UI thread and drops
     * the reference, so the next showLoading creates a new dialog.
     */
    public void hideLoading() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            });
        }
    }


}
