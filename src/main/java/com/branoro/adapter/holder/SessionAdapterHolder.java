/*
 * Holder for one conversation row in the session list. The constructor looks up every child view
 * once, including a swipe layout, an unread counter, mute and sticky markers, a new-message marker
 * and a background view. sid is a public slot for a session id that nothing here reads or writes.
 * clear blanks the subtitle, title and date and resets the avatar.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.branoro.widget.RoundNumber;
import com.solrorix.dc.R;

/**
 * 会话列表holder
 */
public class SessionAdapterHolder extends RecyclerView.ViewHolder{

    public View convertView;
    public ImageView icon_iv;
    public ImageView mute_tv;
    public TextView title_tv;
    public TextView subtitle_tv;
    public TextView date_tv;
    public TextView uninstall_iv;
    public TextView sticky_tv;
    public TextView remark_tv;
    public RoundNumber times_tv;
    public View right_ll;
    public View item_content;
    public View session_has_new_msg;
    public SwipeLayout swipeLayout;
    public View item_bg;

    public View div;

    public String sid;

    public SessionAdapterHolder(View convertView) {
        super(convertView);
        // Stored again as convertView; it is the same object as itemView, which the later lookups
        // use.
        this.convertView=convertView;
        icon_iv = (ImageView) convertView
                .findViewById(R.id.message_item_icon);
        title_tv = (TextView) convertView
                .findViewById(R.id.message_item_title);
        subtitle_tv = (TextView) convertView
                .findViewById(R.id.message_item_subtitle);
        date_tv = (TextView) convertView
                .findViewById(R.id.message_item_date);
        uninstall_iv = (TextView) convertView
                .findViewById(R.id.uninstall_iv);
        sticky_tv = (TextView) convertView
                .findViewById(R.id.sticky_top);
        remark_tv = (TextView) convertView
                .findViewById(com.branoro.wrap.R.id.remark_tv);
        times_tv = (RoundNumber) convertView
                .findViewById(R.id.message_item_times);
        mute_tv = (ImageView) convertView
                .findViewById(R.id.message_item_mute);
        session_has_new_msg = convertView.findViewById(R.id.session_has_new_msg);
        right_ll = convertView.findViewById(R.id.message_item_right_ll);

        // The swipe and remark_tv ids are taken from com.branoro.wrap.R, unlike most lookups here.
        swipeLayout = (SwipeLayout) itemView.findViewById(com.branoro.wrap.R.id.swipe);
        item_content = itemView.findViewById(R.id.item_content);

        item_bg = itemView.findViewById(R.id.item_bg);

        div = convertView.findViewById(R.id.div);
    }

    /**
     * Each view is null-checked because findViewById returns null when the layout lacks that id.
     * The avatar falls back to mc_default_head instead of being emptied. The remark, counter,
     * markers and swipe state are left as they are.
     */
    public void clear(){
        if(subtitle_tv!=null){
            subtitle_tv.setText("");
        }

        if(icon_iv!=null){
            icon_iv.setImageResource(R.drawable.mc_default_head);
        }

        if(title_tv!=null){
            title_tv.setText("");
        }

        if(date_tv!=null){
            date_tv.setText("");
        }

    }

}
