package com.branoro.bean;

import com.solrorix.dc.R;

/**
 * What tells this build of the app apart from the others: its logos, names and hints.
 */
public class DiffBean {

    private static DiffBean instance;

    private DiffBean() {
    }

    public static DiffBean getInstance() {
        if (instance == null) {
            synchronized (DiffBean.class) {
                if (instance == null) {
                    instance = new DiffBean();
                }
            }
        }
        return instance;
    }

    public int getSplashLogo() {
        return R.drawable.splash_logo;
    }

    public int getSplashName() {
        return R.string.app_name;
    }

    public int getAboutLogo() {
        return R.drawable.about_logo;
    }

    public int getLoginLogo() {
        return R.drawable.login_logo;
    }

    public int getLoginUsernameHint() {
        return R.string.login_username_hint;
    }

    public int getLoginPasswordHint() {
        return R.string.login_password_hint;
    }

    public int getShareAppIcon() {
        return R.drawable.share_app_icon;
    }

    public int getShareAppText() {
        return R.string.share_to_app;
    }

    /** Whether this is the "mission 5" build (it is not). */
    public boolean isMission5() {
        return false;
    }
}
