package com.branoro.other.sncode.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.commonui.adapter.McBaseAdapter;
import com.solrorix.dc.R;

/** The Wi-Fi networks in range: name and signal. */
public class WifiapAdapter extends McBaseAdapter<ScanResult> {
    private final LayoutInflater inflater;

    public WifiapAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wifiap, parent, false);
        }
        ScanResult result = getItem(position);
        ((TextView) convertView.findViewById(R.id.wifi_ssid)).setText(result.SSID);
        ((TextView) convertView.findViewById(R.id.wifi_level)).setText(String.valueOf(result.level));
        return convertView;
    }
}
