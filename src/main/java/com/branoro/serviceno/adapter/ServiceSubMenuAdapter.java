package com.branoro.serviceno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.serviceno.R;
import com.branoro.serviceno.info.ServiceMenuInfo;

/** The sub-menu of a chat menu button. */
public class ServiceSubMenuAdapter extends McBaseAdapter<ServiceMenuInfo> {
    private final LayoutInflater inflater;

    public ServiceSubMenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_service_sub_menu_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(getItem(position).getName());
        return convertView;
    }
}
