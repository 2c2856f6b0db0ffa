/*
 * Base activity that builds its loading dialog as a CustomProgressDialog on the activity context
 * and reuses it on later calls. BaseFragment borrows that dialog through getLoadingDialog.
 * Status-bar styling depends on a global switch and a helper's result, and R.color.status_bar
 * supplies the bar color. The permission request and its three callbacks are left empty.
 */
package com.jallatro.base.base;

import com.framework.lib.activity.BaseFrameworkFragmentActivity;
import com.framework.lib.permission.Permission;
import com.framework.view.dialog.CustomProgressDialog;
import com.jallatro.base.R;
import com.jallatro.base.SegiInitializer;
import com.jallatro.base.utils.ImmersionBarUtils;

public abstract class BaseFragmentActivity extends BaseFrameworkFragmentActivity {
    @Override
    public boolean isDoubleRequest() {
        setLoadingDialogCanelable(false);

        return super.isDoubleRequest();
    }

    @Override
    protected void initSystemBarStyle() {
        // The inherited styling runs only if the setting is enabled and
        // initSystemBarStyleForActivity returns true; because of the &&, the helper is never
        // called while the setting is off.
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
        }
        else {
            setLoadingDialogMessage(msg);
            setLoadingDialogCanelable(canCloseable);
        }
    }

    @Override
    protected void setLoadingDialogMessage(CharSequence msg) {
        if (null != mLoadingDialog) {
            ((CustomProgressDialog)mLoadingDialog).setMessage(msg);
        }
    }

    @Override
    protected void setLoadingDialogCanelable(boolean cancelable) {
        if (null != mLoadingDialog) {
            mLoadingDialog.setCancelable(cancelable);
        }
    }

    /**
     * Empty, like the three callbacks below, so nothing happens for permissions unless a subclass
     * overrides these.
     */
    @Override
    protected void requestPermission() {

    }

    @Override
    protected void onPermissionGrantedCallBack(Permission permission) {

    }

    @Override
    protected void onPermissionDeniedCallBack(Permission permission) {

    }

    @Override
    protected void onPermissionShowRationale(Permission permission) {

    }
}
