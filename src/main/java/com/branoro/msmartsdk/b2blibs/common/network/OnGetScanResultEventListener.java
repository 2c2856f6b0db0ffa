package com.branoro.msmartsdk.b2blibs.common.network;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Wi-Fi 扫描结果监听
 */
public interface OnGetScanResultEventListener {

    void onResult(List<ScanResult> list);
}
