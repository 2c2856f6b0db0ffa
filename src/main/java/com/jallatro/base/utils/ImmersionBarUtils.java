package com.jallatro.base.utils;

import android.app.Activity;
import android.support.annotation.ColorRes;
import android.view.View;

import com.framework.immersionbar.ImmersionBar;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.config.FusionConfig;

/**
 * 实现全局的沉浸式状态栏
 * 仅支持Activity和Fragment
 */

public class ImmersionBarUtils {

    /**
     * 初始化Activity的系统色彩和字体颜色
     *
     * @param activity
     * @return 布局中既无状态栏也无标题栏时返回true
     */
    public static boolean initSystemBarStyleForActivity(final Activity activity) {
        // findViewById returns null until a layout containing these ids is set, so this must run
        // after the content view exists.
        View statusBar = activity.findViewById(R.id.status_bar);
        View titleBar = activity.findViewById(R.id.title_bar);
        // Starts true and becomes false once either view is configured. A true result therefore
        // means nothing was applied here.
        boolean isComplete = true;
        // 处理状态栏
        if (statusBar != null) {
            // When both views exist, only status_bar is used and title_bar is left untouched.
            ImmersionBar.with(activity)
                    .statusBarDarkFont(true)
                    .statusBarView(statusBar)
                    .fitsSystemWindows(true)
                    .autoDarkModeEnable(true)
                    .init();
            isComplete = false;
        } else if (titleBar != null) {
            ImmersionBar.with(activity)
                    .statusBarDarkFont(true)
                    .titleBar(titleBar)
                    .fitsSystemWindows(true)
                    .autoDarkModeEnable(true)
                    .init();
            isComplete = false;
        }
        return isComplete;
    }

    /**
     * Follows the same rule as the Activity variant, with views looked up through the fragment and
     * ImmersionBar bound to the fragment.
     */
    public static boolean initSystemBarStyleForFragment(final BaseFragment fragment) {
        View statusBar = fragment.findViewById(R.id.status_bar);
        View titleBar = fragment.findViewById(R.id.title_bar);
        boolean isComplete = true;
        // 处理状态栏
        if (statusBar != null) {
            ImmersionBar.with(fragment)
                    .statusBarDarkFont(true)
                    .statusBarView(statusBar)
                    .fitsSystemWindows(true)
                    .autoDarkModeEnable(true)
                    .init();
            isComplete = false;
        } else if (titleBar != null) {
            ImmersionBar.with(fragment)
                    .statusBarDarkFont(true)
                    .titleBar(titleBar)
                    .fitsSystemWindows(true)
                    .autoDarkModeEnable(true)
                    .init();
            isComplete = false;
        }
        return isComplete;
    }

    /**
     * 重置
     */
    public static void justShowStatusBarForWeb(final Activity activity) {
        // reset discards settings applied earlier to this activity's bar before the web page's
        // settings are built.
        ImmersionBar immersionBar = ImmersionBar.with(activity).reset();
        // Dark status bar text is set only for this one platform code. Other platforms keep the
        // settings left after reset.
        if (FusionConfig.APP_PLATFORM.equals("HUARUNBK")) {
            // 处理状态栏字体
            immersionBar.statusBarDarkFont(true);
        }
        // Looks up R.id.status_bar in the activity's own layout.
        immersionBar.statusBarView(R.id.status_bar).autoDarkModeEnable(true).init();
    }

    /**
     * 设置AppBar状态栏色值
     */
    public static void setStatusBarColor(Activity activity, @ColorRes int colorRes) {
        // colorRes is a color resource id rather than an ARGB value, as the @ColorRes annotation
        // marks.
        ImmersionBar.with(activity).statusBarColor(colorRes).autoDarkModeEnable(true).fitsSystemWindows(true).init();
    }
}
