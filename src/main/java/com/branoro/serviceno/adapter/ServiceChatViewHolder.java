package com.branoro.serviceno.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.widget.LinearListView;

/**
 * A row of a service number's chat. The views a row kind lacks are null: the bubbles have the time,
 * head and text or picture; an article has its title, summary, picture and "read more" line; a list
 * of articles has the list.
 */
public class ServiceChatViewHolder extends RecyclerView.ViewHolder {
    public TextView datetimeView;
    public ImageView imageView;
    public TextView messageView;
    public ImageView iv_message_image;
    public View news_layout;
    public TextView news_title_tv;
    public TextView news_intro_tv;
    public ImageView news_face_iv;
    public TextView link_detail_tv;
    public LinearListView mult_listview;

    public ServiceChatViewHolder(View view) {
        super(view);
        datetimeView = (TextView) view.findViewById(R.id.datetime_tv);
        imageView = (ImageView) view.findViewById(R.id.head_iv);
        messageView = (TextView) view.findViewById(R.id.message_tv);
        iv_message_image = (ImageView) view.findViewById(R.id.message_image_iv);
        news_layout = view.findViewById(R.id.news_layout);
        news_title_tv = (TextView) view.findViewById(R.id.news_title_tv);
        news_intro_tv = (TextView) view.findViewById(R.id.news_intro_tv);
        news_face_iv = (ImageView) view.findViewById(R.id.news_face_iv);
        link_detail_tv = (TextView) view.findViewById(R.id.link_detail_tv);
        mult_listview = (LinearListView) view.findViewById(R.id.mult_listview);
    }

    /** The "read more" line shows when the article opens something (a page, a module or its image-text). */
    public void showJumpDetail(ServiceMessageInfo info, ServicePushInfo message) {
        if (link_detail_tv == null) {
            return;
        }
        boolean opens = info != null && (info.getMsgType() == 1 || !TextUtils.isEmpty(info.getJumpUrl())
                || !TextUtils.isEmpty(info.getMc_widget_identifier()));
        link_detail_tv.setVisibility(opens ? View.VISIBLE : View.GONE);
    }
}
