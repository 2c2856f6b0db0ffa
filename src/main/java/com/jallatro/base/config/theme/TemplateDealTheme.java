/*
 * Gives the TemplateTheme base fixed style values for display mode 2. Sizes come from dimension
 * resources through getSize, text colors are resolved through getColor, and both image URLs come
 * from FusionConfig. Compared with TemplateInfoTheme, it sets a minimum row height, non-zero split
 * lines and a default count of 4. The background and split-line getters return raw color resource
 * ids, while the text-color getters return resolved colors. Any edit must keep the kind each
 * getter already returns.
 */
package com.jallatro.base.config.theme;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.framework.template.model.page.GoPageInterface;
import com.framework.template.theme.TemplateTheme;
import com.jallatro.base.R;
import com.jallatro.base.config.FusionConfig;

public class TemplateDealTheme extends TemplateTheme {

    /**
     * Hands the GoPageInterface, such as CommonPageInterface, to the base together with the
     * context.
     */
    public TemplateDealTheme(Context context, GoPageInterface mGoPageInterface) {
        super(context, mGoPageInterface);
    }

    /**
     * This constructor passes no GoPageInterface to the base.
     */
    public TemplateDealTheme(Context context) {
        super(context);
    }

    @Override
    public int getShowModel() {
        return 2;
    }

    @Override
    public int getParentBgColor() {
        // Returns the color resource id itself, unlike getTitleColor, which resolves its id
        // through getColor.
        return R.color.white;
    }

    @Override
    public int getChildBgColor() {
        return R.color.white;
    }

    @Override
    public int getLeftWidth() {
        // A fixed width from the x188 dimension, where TemplateInfoTheme uses x168.
        return getSize(R.dimen.x188);
    }

    @Override
    public int getRightWidth() {
        // MATCH_PARENT is the layout-params constant, not a pixel size, so this value is
        // meaningful only as a layout width.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getMinimumHeight() {
        // TemplateInfoTheme returns 0 here instead.
        return getSize(R.dimen.x88);
    }

    @Override
    public float getTitleSize() {
        return getSize(R.dimen.x32);
    }

    @Override
    public int getTitleColor() {
        return getColor(R.color.gray1);
    }

    @Override
    public float getContentSize() {
        return getSize(R.dimen.x32);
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
        // Both split-line colors are resource ids, like the backgrounds. The large line takes its
        // height from x20 and the small line from x1.
        return R.color.common_bg;
    }

    @Override
    public float getSplitLineHeightL() {
        return getSize(R.dimen.x20);
    }

    @Override
    public int getSplitLineColorS() {
        return R.color.common_line2;
    }

    @Override
    public float getSplitLineHeightS() {
        return getSize(R.dimen.x1);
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
        return getSize(R.dimen.x22);
    }

    @Override
    public int shouldShowViewCountDefault() {
        // Returns 4, where TemplateInfoTheme returns 0.
        return 4;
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
        // Both URL getters return FusionConfig's values directly, so every template using this
        // theme shares them.
        return FusionConfig.IMAGE_URL;
    }

    @Override
    public String getThumbImageDomain() {
        return FusionConfig.THUMB_IMAGE_URL;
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
    public int getGravity() {
        // The Gravity flags combine with bitwise OR: left on the horizontal axis, top on the
        // vertical.
        return Gravity.LEFT | Gravity.TOP;
    }

}
