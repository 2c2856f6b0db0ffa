/*
 * Base for icon-and-label rows. It keeps a layout, icon and label resource id, and render fills
 * the label and icon views from them. Subclasses supply onClick and may override visible(), render
 * or getLabel().
 */
package com.branoro.fragment.mefragment;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solrorix.dc.R;

public abstract class MeFragmentOption implements MeFragmentItem {

    @LayoutRes
    private int layoutId = R.layout.item_me_default_option;

    @DrawableRes
    private int iconId;

    @StringRes
    private int labelId;



    public MeFragmentOption(@DrawableRes int  iconId,@StringRes int labelId){
        this.iconId = iconId;
        this.labelId = labelId;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }


    /**
     * The item type is the layout id, so setLayoutId also changes the view type.
     */
    @Override
    public int getItemType() {
        return this.layoutId;
    }



    @Override
    public void render(BaseViewHolder holder, MeFragmentItem item) {
        // A non-empty getLabel() wins over labelId. The base returns null, so labelId is used
        // unless a subclass overrides it.
        if (!TextUtils.isEmpty(getLabel())) {//显示label的时候
            holder.setText(R.id.option_label, getLabel());
        } else {
            holder.setText(R.id.option_label, getLabelId());
        }
        ImageView labelView = holder.getView(R.id.image_icon);
        // The icon is set as the ImageView's background, not as its image.
        Drawable drawableLeft= holder.itemView.getContext().getResources().getDrawable(getIconId());
        labelView.setBackground(drawableLeft);
    }

    protected String getLabel() {
        return null;
    }

    @Override
    public boolean visible() {
        return true;
    }

}
