/*
 * Gives the TemplateTheme base fixed style values for display mode 1. Sizes come from dimension
 * resources through getSize, text colors are resolved through getColor, and image URLs come from
 * FusionConfig. Where TemplateDealTheme returns real values, this class returns 0 for the minimum
 * height, every split-line color and height, and the default count. Only the constructor that
 * takes a GoPageInterface exists here.
 */
package com.jallatro.base.config.theme;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.framework.template.model.page.GoPageInterface;
import com.framework.template.theme.TemplateTheme;
import com.jallatro.base.R;
import com.jallatro.base.config.FusionConfig;

public class TemplateInfoTheme extends TemplateTheme {

    /**
     * No context-only constructor is defined, so a GoPageInterface must always be supplied.
     */
    public TemplateInfoTheme(Context context, GoPageInterface mGoPageInterface) {
        super(context, mGoPageInterface);
    }

    @Override
    public int getShowModel() {
        return 1;
    }

    @Override
    public int getParentBgColor() {
        // The background colors are returned as resource ids, not resolved through getColor like
        // the text colors below.
        return R.color.white;
    }

    @Override
    public int getChildBgColor() {
        return R.color.white;
    }

    @Override
    public int getLeftWidth() {
        // Uses the x168 dimension, where TemplateDealTheme uses x188.
        return getSize(R.dimen.x168);
    }

    @Override
    public int getRightWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getMinimumHeight() {
        // Returns 0 instead of a dimension, unlike TemplateDealTheme's x88.
        return 0;
    }

    @Override
    public float getTitleSize() {
        // The title and content both use the x30 dimension, against x32 in TemplateDealTheme.
        return getSize(R.dimen.x30);
    }

    @Override
    public int getTitleColor() {
        // The title is gray2 here, while the content stays gray1.
        return getColor(R.color.gray2);
    }

    @Override
    public float getContentSize() {
        return getSize(R.dimen.x30);
    }

    @Override
    public int getContentColor() {
        return getColor(R.color.gray1);
    }

    @Override
    public int getHintContentColor() {
        return getColor(R.color.gray4);
    }

    @Override
    public int getStatusContentColor() {
        return getColor(R.color.orange);
    }

    @Override
    public int getSplitLineColorL() {
        // All four split-line getters return 0: the colors give 0 in place of a resource id and
        // the heights give 0f.
        return 0;
    }

    @Override
    public float getSplitLineHeightL() {
        return 0f;
    }

    @Override
    public int getSplitLineColorS() {
        return 0;
    }

    @Override
    public float getSplitLineHeightS() {
        return 0f;
    }

    @Override
    public float getLargeMarginSize() {
        return getSize(R.dimen.x30);
    }

    @Override
    public float getSmallMarginSize() {
        return getSize(R.dimen.x20);
    }

    @Override
    public float getUpDownMarginSize() {
        // The vertical margin uses x9, where TemplateDealTheme uses x22.
        return getSize(R.dimen.x9);
    }

    @Override
    public int shouldShowViewCountDefault() {
        // Returns 0, where TemplateDealTheme returns 4.
        return 0;
    }

    @Override
    public int getGravity() {
        // Left and top combined with bitwise OR, the same as TemplateDealTheme.
        return Gravity.LEFT | Gravity.TOP;
    }

    @Override
    public String getEmptyContentTip() {
        return "暂无";
    }

    @Override
    public String getInitDataEmpty() {
        return "初始化数据为空";
    }

    @Override
    public int getProtocolTvColor() {
        return getColor(R.color.theme);
    }

    @Override
    public int getRecordTvColor() {
        return getColor(R.color.blue);
    }

    @Override
    public int getFeeSwitchBtnColor() {
        return getColor(R.color.theme);
    }

    @Override
    public int getPhotoNumTvSize() {
        return getSize(R.dimen.x20);
    }

    @Override
    public String getImageDomain() {
        // Both image URLs are FusionConfig's values, shared with TemplateDealTheme.
        return FusionConfig.IMAGE_URL;
    }

    @Override
    public String getThumbImageDomain() {
        return FusionConfig.THUMB_IMAGE_URL;
    }

}
