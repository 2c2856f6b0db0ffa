package com.branoro.serviceno.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.branoro.serviceno.info.ServiceInfo;

/** The service numbers a search found. */
public class ServiceSearchAdapter extends McBaseAdapter<ServiceInfo> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ServiceRows.row(parent.getContext(), getItem(position), convertView, parent);
    }
}
