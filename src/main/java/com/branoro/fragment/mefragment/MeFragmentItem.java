/*
 * Describes one row of the "me" list: the layout to inflate, how to fill its view holder, what a
 * click does given the fragment, and whether the row is shown.
 */
package com.branoro.fragment.mefragment;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.branoro.fragment.MeFragment2;

public interface MeFragmentItem extends MultiItemEntity {


    int getLayoutId();

    void render(BaseViewHolder holder, MeFragmentItem item);

    void onClick(View v, MeFragmentItem item, MeFragment2 meFragment2);

    boolean visible();
}
