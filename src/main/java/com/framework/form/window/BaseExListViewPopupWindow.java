/*
 * Base for full-size popup windows that show items of type T grouped by a string key in an
 * expandable list, and report picks through mListener. Its settings make the window fill its
 * parent, ignore outside touches and use a half-transparent background. It keeps one loading
 * dialog that is reused across calls, and dismiss() closes that dialog along with the window. The
 * layout, view, event and data hooks are empty here so that subclasses can fill them.
 */
package com.framework.form.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.framework.form.R;
import com.framework.form.listener.OnChoosedListener;
import com.framework.lib.popup.base.BaseFrameworkPopupWindowV2;
import com.framework.view.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseExListViewPopupWindow<T> extends BaseFrameworkPopupWindowV2 implements View.OnClickListener {

    public OnChoosedListener mListener;
    protected String mTitleStr;
    protected ExpandableListView mExpandableListView;
    protected HashMap<String, ArrayList<T>> mAllDatas;

    public BaseExListViewPopupWindow(Context context, OnChoosedListener listener, String title) {
        super(context);
        this.mListener = listener;
        this.mTitleStr = title;
    }

    @Override
    protected int bindLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initSettings() {
        super.initSettings();
        fullScreen(false);
        // 外部是否可点击dismiss
        outSideDismissEnable(false);
        backgroundColorRes(R.color.transparent_half);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * show loading Dialog
     *
     * @param ableCancel is alerDialog cancelable
     */
    @Override
    protected void createLoadingDialog(boolean ableCancel, CharSequence charSequence) {
        // This only prepares the dialog and never shows it, so callers must follow with
        // showLoadingDialog(). The dialog is built once, and later calls just update its message
        // and its cancelable flag.
        dismissLoadingDialog();
        if (getContext() != null) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new CustomProgressDialog(getContext(), ableCancel, charSequence);
            } else {
                setLoadingDialogMessage(charSequence);
                setLoadingDialogCanelable(ableCancel);
            }
        }
    }

    @Override
    protected void setLoadingDialogMessage(CharSequence charSequence) {
        // The cast relies on the dialog having been built as a CustomProgressDialog in
        // createLoadingDialog.
        if (mLoadingDialog != null) {
            ((CustomProgressDialog) mLoadingDialog).setMessage(charSequence);
        }
    }

    @Override
    protected void setLoadingDialogCanelable(boolean ableCancel) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setCancelable(ableCancel);
        }
    }

    @Override
    protected void setLoadingDialogMessage(int resString) {
        super.setLoadingDialogMessage(resString);
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Also closes any loading dialog still on screen, so a window dismissed in the middle of
        // loading leaves no spinner behind.
        dismissLoadingDialog();
    }
}
