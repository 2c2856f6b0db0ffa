/*
 * Turns a list of user identifiers into rows that show each member's avatar, fetched by account.
 * Each row reuses its views through a ViewHolder kept in the view's tag. A nickname is taken from
 * SidManager, but the name view is hidden on every row.
 */
package com.branoro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.solrorix.dc.R;

public class MemberViewAdapter extends McBaseAdapter<UserIdentifierInfo> {
    private SidManager sidManager;
    Context context;
    LayoutInflater inflater;


    public MemberViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Fetched once here and then used on each bind to get nicknames.
        sidManager = MIMClient.getManager(SidManager.class);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are inflated and cached only for a new row; a recycled row reads its holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.member_item, null);
            viewHolder.name_tv = (TextView) convertView
                    .findViewById(com.branoro.wrap.R.id.name_tv);
            viewHolder.icon_iv = (ImageView) convertView
                    .findViewById(com.branoro.wrap.R.id.icon_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final UserIdentifierInfo item = getItem(position);
        String uid = item.getAccount();
        // Without an account, the avatar and the nickname are cleared for this row.
        if(!TextUtils.isEmpty(uid)) {
            GlideUtil.createContactHead(viewHolder.icon_iv, uid);
            viewHolder.name_tv.setText(sidManager.getNickName(uid));
        } else {
            Glide.with(viewHolder.icon_iv).clear(viewHolder.icon_iv);
            viewHolder.icon_iv.setImageResource(R.drawable.mc_default_head);
            viewHolder.name_tv.setText("");
        }
        // Runs for every row, so only the avatar is ever shown, whatever text was set above.
        viewHolder.name_tv.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Keeps the two child views found at inflation, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView name_tv;
        ImageView icon_iv;
    }

}
