/*
 * Binds message group rows with title, description, update time and an unread badge, using a
 * dedicated icon only for the enterprise assistant group.
 */
package com.jallatro.base.module.owner.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.jallatro.base.R;
import com.jallatro.base.module.owner.model.MsgGroupInfo;

import java.util.List;

public class MessageGroupAdapter extends BaseQuickAdapter<MsgGroupInfo, BaseViewHolder> {
    public MessageGroupAdapter(@Nullable List<MsgGroupInfo> data) {
        super(R.layout.owner_message_center_item_v2, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MsgGroupInfo item) {
        String groupId = item.groupId;
        // Any other group id, including null, gets the default icon.
        if("enterpriseAssistant".equals(groupId)) {
            helper.setImageResource(R.id.icon_iv, R.drawable.icon_news_assi);
        }else{
            helper.setImageResource(R.id.icon_iv, R.drawable.service_icon_default);
        }

        // The badge's visibility argument is true only for positive counts, and its text caps at
        // 99, so 150 unread messages show as 99.
        helper.setText(R.id.desc_tv, item.desc).setText(R.id.title_tv, item.title)
                .setText(R.id.time_tv, item.updateTimeStr).setGone(R.id.red_point_tv, item.unreadCount > 0)
                .setText(R.id.red_point_tv, String.valueOf(item.unreadCount > 99 ? 99 : item.unreadCount));
    }
}
