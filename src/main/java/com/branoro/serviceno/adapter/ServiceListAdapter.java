package com.branoro.serviceno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.serviceno.info.ServiceInfo;

/** Service numbers to discover or found: icon, title and summary. */
public class ServiceListAdapter extends McBaseAdapter<ServiceInfo> {
    private final Context context;

    public ServiceListAdapter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ServiceRows.row(context, getItem(position), convertView, parent);
    }
}
