package com.jallatro.base.base;

import com.framework.lib.activity.BaseFrameworkActivity;
import com.framework.view.dialog.CustomProgressDialog;
import com.jallatro.base.R;
import com.jallatro.base.SegiInitializer;
import com.jallatro.base.utils.ImmersionBarUtils;

/**
 * The property-management screens' base activity: the status-bar style (when the host allows it)
 * and the framework's loading dialog.
 */
public abstract class BaseActivity extends BaseFrameworkActivity {
    @Override
    public boolean isDoubleRequest() {
        setLoadingDialogCanelable(false);
        return super.isDoubleRequest();
    }

    @Override
    protected void initSystemBarStyle() {
        if (SegiInitializer.isStatusBarSettingEnable() && ImmersionBarUtils.initSystemBarStyleForActivity(this)) {
            super.initSystemBarStyle();
        }
    }

    @Override
    protected int getSystemBarColor() {
        return R.color.status_bar;
    }

    @Override
    protected void createLoadingDialog(boolean canCloseable, CharSequence msg) {
        dismissLoadingDialog();
        if (null == mLoadingDialog) {
            mLoadingDialog = new CustomProgressDialog(this, canCloseable, msg);
        } else {
            setLoadingDialogMessage(msg);
            setLoadingDialogCanelable(canCloseable);
        }
    }

    @Override
    protected void setLoadingDialogMessage(CharSequence msg) {
        if (null != mLoadingDialog) {
            ((CustomProgressDialog) mLoadingDialog).setMessage(msg);
        }
    }

    @Override
    protected void setLoadingDialogCanelable(boolean cancelable) {
        if (null != mLoadingDialog) {
            mLoadingDialog.setCancelable(cancelable);
        }
    }
}
