package com.framework.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Immersive status bar: the window draws under a transparent status bar, and a view of the
 * status bar's height (one of the layout's, or one added to the window) carries its colour.
 * Settings chain from with(...) and take effect in init().
 */
public final class ImmersionBar {

    private final Activity mActivity;
    private final Window mWindow;

    private int mStatusBarColor = Color.TRANSPARENT;
    private boolean mDarkFont;
    private boolean mAutoDarkMode;
    private boolean mFits;
    private View mStatusBarView;
    private int mStatusBarViewId;
    private View mTitleBar;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
        mWindow = activity.getWindow();
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    public ImmersionBar statusBarColor(@ColorRes int statusBarColor) {
        mStatusBarColor = ContextCompat.getColor(mActivity, statusBarColor);
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        mDarkFont = isDarkFont;
        return this;
    }

    /**
     * Dark icons whenever the status bar colour is light.
     */
    public ImmersionBar autoDarkModeEnable(boolean enable) {
        mAutoDarkMode = enable;
        return this;
    }

    /**
     * Keeps the content below the status bar.
     */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFits = fits;
        return this;
    }

    /**
     * A view of the layout that stands in for the status bar: it gets the bar's height.
     */
    public ImmersionBar statusBarView(View view) {
        mStatusBarView = view;
        return this;
    }

    public ImmersionBar statusBarView(@IdRes int viewId) {
        mStatusBarViewId = viewId;
        return this;
    }

    /**
     * A title bar at the top of the layout: it grows by the bar's height, padded at the top.
     */
    public ImmersionBar titleBar(View view) {
        mTitleBar = view;
        return this;
    }

    public ImmersionBar reset() {
        mStatusBarColor = Color.TRANSPARENT;
        mDarkFont = false;
        mAutoDarkMode = false;
        mFits = false;
        mStatusBarView = null;
        mStatusBarViewId = 0;
        mTitleBar = null;
        return this;
    }

    public void init() {
        if (mActivity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int statusBarHeight = getStatusBarHeight();
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mWindow.setStatusBarColor(Color.TRANSPARENT);
        View decor = mWindow.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        boolean dark = mDarkFont || (mAutoDarkMode && isLightColor(mStatusBarColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);

        View barView = mStatusBarView;
        if (barView == null && mStatusBarViewId != 0) {
            barView = mActivity.findViewById(mStatusBarViewId);
        }
        if (barView != null) {
            ViewGroup.LayoutParams lp = barView.getLayoutParams();
            if (lp != null) {
                lp.height = statusBarHeight;
                barView.setLayoutParams(lp);
            }
            if (mStatusBarColor != Color.TRANSPARENT) {
                barView.setBackgroundColor(mStatusBarColor);
            }
        } else if (mTitleBar == null) {
            addStatusBarView(statusBarHeight);
        }
        if (mTitleBar != null && mTitleBar.getTag(R.id.immersion_fits_layout_overlap) == null) {
            ViewGroup.LayoutParams lp = mTitleBar.getLayoutParams();
            if (lp != null && lp.height > 0) {
                lp.height += statusBarHeight;
                mTitleBar.setLayoutParams(lp);
            }
            mTitleBar.setPadding(mTitleBar.getPaddingLeft(), mTitleBar.getPaddingTop() + statusBarHeight,
                    mTitleBar.getPaddingRight(), mTitleBar.getPaddingBottom());
            mTitleBar.setTag(R.id.immersion_fits_layout_overlap, Boolean.TRUE);
        }
        fitContent(mFits && barView == null && mTitleBar == null ? statusBarHeight : 0);
    }

    /**
     * A coloured view of the bar's height at the top of the window.
     */
    private void addStatusBarView(int statusBarHeight) {
        ViewGroup decor = (ViewGroup) mWindow.getDecorView();
        View view = decor.findViewById(R.id.immersion_status_bar_view);
        if (view == null) {
            view = new View(mActivity);
            view.setId(R.id.immersion_status_bar_view);
            decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        }
        view.setBackgroundColor(mStatusBarColor);
    }

    /**
     * Pads the content view's first child down by the given height (0 takes the padding back).
     */
    private void fitContent(int top) {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        View child = content.getChildAt(0);
        Object old = child.getTag(R.id.immersion_fits_layout_overlap);
        int oldTop = old instanceof Integer ? (Integer) old : 0;
        child.setPadding(child.getPaddingLeft(), child.getPaddingTop() - oldTop + top, child.getPaddingRight(), child.getPaddingBottom());
        child.setTag(R.id.immersion_fits_layout_overlap, top);
    }

    private int getStatusBarHeight() {
        int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static boolean isLightColor(int color) {
        if (Color.alpha(color) == 0) {
            return false;
        }
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.8;
    }
}
