/*
 * Screen that shows the name, IP address, router hardware address and phone hardware address of
 * the connected Wi-Fi network. A tap on get checks that Wi-Fi is on and then that it is connected,
 * and then requests both location permissions. Once they are granted, and on Android 8.0 and later
 * only while GPS is enabled, it reads the details through NetworkUtils and writes them into the
 * info view. Any other registered click closes the screen.
 */
package com.jallatro.base.module.tools;

import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionUtils;
import com.framework.lib.util.NetworkUtils;
import com.framework.lib.util.sub.LocationUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.view.dialog.JallatroAlertDialog;

@Route(name = "xxx", path = "/base/tools/activity/show_wifi")
public class ShowWifiInfoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int bindLayoutId() {
        return R.layout.tools_show_wifi;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.get).setOnClickListener(this);
        findViewById(R.id.LButton).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("获取WIFI信息");
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.get) {
            // A disabled radio only gets a toast. An enabled radio that is not connected writes a
            // message into the info view instead, replacing any earlier details.
            if (!NetworkUtils.isWifiEnable(this)) {
                //无wifi设备
                Toast.makeText(this, "请打开wifi设备", Toast.LENGTH_SHORT).show();
            } else {
                if (NetworkUtils.isWifiAvailable(this)) {
                    //已连接wifi

                    PermissionUtils.permission("android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.ACCESS_FINE_LOCATION")
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {

                                    // On API level 26 and above the GPS switch is checked first.
                                    // If it is off, a dialog that cannot be cancelled offers the
                                    // location settings and the method returns, so no details are
                                    // read until get is tapped again with GPS on.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                        // 检查设备是否已开启定位功能
                                        boolean isGpsEanbled = LocationUtils.isGpsEnabled();
                                        if (!isGpsEanbled) {

                                            JallatroAlertDialog.Builder builder = new JallatroAlertDialog.Builder(ShowWifiInfoActivity.this)
                                                    .title(R.string.tips)
                                                    .content("请打开GPS开关，否则无法获取Wifi信息")
                                                    .rbtn(R.string.go_setting)
                                                    .isCancelable(false)
                                                    .listener(new OnDailogListener() {
                                                        @Override
                                                        public void onPositiveButton() {
                                                            LocationUtils.openGpsSettings();
                                                        }

                                                        @Override
                                                        public void onNegativeButton() {

                                                        }
                                                    });

                                            builder.build().show();

                                            return;
                                        }
                                    }

                                    //wifi名称
                                    WifiInfo wifiInfo = NetworkUtils.getConnectedWifiInfo(ShowWifiInfoActivity.this);
                                    // The surrounding quotes are stripped from the SSID, so a
                                    // reported "\"Office\"" becomes Office. The values go on
                                    // separate lines in this order: name, IP, router address,
                                    // phone address.
                                    StringBuilder buf = new StringBuilder();
                                    buf.append("Wifi名称:").append(wifiInfo.getSSID().replace("\"", "")).
                                            append("\n").append("IP地址:").append(NetworkUtils.getWifiIpAddress(ShowWifiInfoActivity.this)).
                                            append("\n").append("路由器物理地址:").append(NetworkUtils.getWifiMacAddress(ShowWifiInfoActivity.this)).
                                            append("\n").append("手机物理地址:").append(NetworkUtils.getPhoneMacAddress(ShowWifiInfoActivity.this));
                                    ((TextView) ShowWifiInfoActivity.this.findViewById(R.id.info)).setText(buf.toString());
                                }

                                // A denied permission leaves the view as it was.
                                @Override
                                public void onDenied() {

                                }
                            }).request();

                } else {
                    ((TextView) findViewById(R.id.info)).setText("未成功连上wifi");
                }
            }
        } else {
            finish();
        }

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }
}
