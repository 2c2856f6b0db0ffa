/*
 * A divider row that uses the group layout as both its layout and its item type. It draws nothing,
 * ignores clicks and is always visible.
 */
package com.branoro.fragment.mefragment;

import android.support.annotation.LayoutRes;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.branoro.fragment.MeFragment2;
import com.solrorix.dc.R;

public class MeFragmentDiv implements MeFragmentItem {

    @LayoutRes
    private int layoutId = R.layout.item_me_default_option_group;

    /**
     * Item type equals layout id, so divider and option rows get different view types only while
     * their layouts differ.
     */
    @Override
    public int getItemType() {
        return this.layoutId;
    }

    @Override
    public int getLayoutId() {
        return this.layoutId;
    }

    @Override
    public void render(BaseViewHolder holder, MeFragmentItem item) {

    }

    @Override
    public void onClick(View v, MeFragmentItem item, MeFragment2 meFragment2) {

    }

    @Override
    public boolean visible() {
        return true;
    }
}
