/*
 * Shows the users of a post as a plain list of names, one order_post_user_item per PostUsersInfo.
 * No click handling or selection state is kept.
 */
package com.jallatro.order.module.order.adapter;

import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.PostUsersInfo;

import java.util.List;

public class PostUserAdapter extends BaseQuickAdapter<PostUsersInfo, BaseViewHolder> {

    public PostUserAdapter(@Nullable List<PostUsersInfo> data) {
        super(R.layout.order_post_user_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostUsersInfo item) {
        // userName is the only field shown for each user.
        helper.setText(R.id.name_tv, item.userName);
    }
}
