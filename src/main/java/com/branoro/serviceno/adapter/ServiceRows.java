package com.branoro.serviceno.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceInfo;
import com.bumptech.glide.Glide;

/** The row of a service number in the lists. */
final class ServiceRows {
    private ServiceRows() {
    }

    static View row(Context context, ServiceInfo info, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.summary_tv)).setText(info.getSummary());
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon_iv);
        if (!TextUtils.isEmpty(info.getIcon())) {
            Glide.with(context.getApplicationContext()).load(info.getIcon()).into(icon);
        } else {
            Glide.with(context.getApplicationContext()).load((String) null).into(icon);
            icon.setImageDrawable(null);
        }
        return convertView;
    }
}
