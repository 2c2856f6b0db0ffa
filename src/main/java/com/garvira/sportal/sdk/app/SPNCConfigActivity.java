package com.garvira.sportal.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvira.sportal.sdk.SPVPNClient;

/**
 * Opened from the system's VPN entry of the device-wide tunnel (NC): shows the tunnel's state,
 * address, DNS servers and routes.
 */
public class SPNCConfigActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        try {
            text.setText(SPVPNClient.getTunnelStatus().toJSON().toString(2));
        } catch (Exception ex) {
            text.setText(String.valueOf(ex.getMessage()));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
