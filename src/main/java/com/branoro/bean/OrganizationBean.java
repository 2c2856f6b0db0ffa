package com.branoro.bean;

import android.support.v4.app.FragmentActivity;

import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;

import java.util.Set;

/**
 * The org directory for the screens: which access rules the local copy was made with, the sync
 * progress dialog, and the departments that have children.
 */
public class OrganizationBean {

    private static OrganizationBean instance;

    private OrganizationBean() {
    }

    public static OrganizationBean getInstance() {
        if (instance == null) {
            synchronized (OrganizationBean.class) {
                if (instance == null) {
                    instance = new OrganizationBean();
                }
            }
        }
        return instance;
    }

    private static Organization org() {
        return Organization.getInstance(CommonApplication.getAppContext());
    }

    /** The access rules (JSON) the local directory was last filtered with. */
    public String getConfigContactAccess() {
        return org().getConfigContactAccess();
    }

    public void showProgressDialog(FragmentActivity activity, boolean cancelable) {
        org().showProgressDialog(activity, cancelable);
    }

    public Set<String> getParentIds() {
        return org().getParentIds();
    }
}
