/*
 * Defines the abstract style source that template views read their colors, sizes, margins, texts
 * and image domains from. Subclasses supply most values. The class itself only resolves dimension
 * and color resources through the held Context, and it carries a GoPageInterface that views use to
 * open other screens. The two-argument constructor sets both fields. The one-argument constructor
 * leaves the page interface null until setGoPageInterface is called, so code that navigates must
 * either check for null or set it first.
 */
package com.framework.template.theme;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;

import com.framework.template.R;
import com.framework.template.model.page.GoPageInterface;

public abstract class TemplateTheme {

    /**
     * Null when the one-argument constructor was used and no setter call followed;
     * CustomAccessView checks for this before navigating.
     */
    private GoPageInterface mGoPageInterface;
    private Context mContext;

    public TemplateTheme(Context context, GoPageInterface mGoPageInterface) {
        mContext = context;
        this.mGoPageInterface = mGoPageInterface;
    }
    public TemplateTheme(Context context) {
        mContext = context;
    }

    public abstract int getShowModel();

    public abstract int shouldShowViewCountDefault();

    public abstract int getParentBgColor();
    public abstract int getChildBgColor();
    public abstract float getSmallMarginSize();
    public abstract float getLargeMarginSize();
    public abstract float getUpDownMarginSize();
    public abstract int getLeftWidth();
    public abstract int getRightWidth();
    public abstract float getTitleSize();
    public abstract int getTitleColor();
    public abstract int getStatusContentColor();

    public abstract int getContentColor();
    public abstract int getHintContentColor();

    /**
     * A fixed default that does not depend on the Context, so it works even when no Context was
     * given and subclasses need not override it.
     */
    public int getTipTxtColor() {
        return Color.parseColor("#999999");
    }
    public abstract float getContentSize();
    /**
     * Resolved through getSize, so it falls to 0 when the Context is null.
     */
    public float getTipTxtSize() {
        return getSize(R.dimen.x26);
    }
    public abstract float getSplitLineHeightL();
    public abstract float getSplitLineHeightS();
    public abstract int getSplitLineColorL();
    public abstract int getSplitLineColorS();
    public abstract int getGravity();
    public abstract int getMinimumHeight();
    public abstract int getFeeSwitchBtnColor();
    public abstract String getInitDataEmpty();
    public abstract String getImageDomain();
    public abstract String getThumbImageDomain();
    public abstract String getEmptyContentTip();
    public abstract int getPhotoNumTvSize();
    //录制音频提示文字颜色
    public abstract int getRecordTvColor();
    //录制协议颜色
    public abstract int getProtocolTvColor();

    /**
     * Returns a pixel size rounded by getDimensionPixelSize. A null Context yields 0 instead of
     * throwing, so any size asked for without a Context collapses to zero.
     */
    public int getSize(@DimenRes int resId) {
        return mContext == null ? 0 : mContext.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Follows the same null-Context rule as getSize: it returns 0, which as an ARGB color int is
     * fully transparent.
     */
    public int getColor(@ColorRes int resId) {
        return mContext == null ? 0 : mContext.getResources().getColor(resId);
    }



    public GoPageInterface getGoPageInterface() {
        return mGoPageInterface;
    }

    public void setGoPageInterface(GoPageInterface mGoPageInterface) {
        this.mGoPageInterface = mGoPageInterface;
    }
}
