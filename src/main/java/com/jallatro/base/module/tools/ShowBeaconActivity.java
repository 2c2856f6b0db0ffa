/*
 * Screen that scans for iBeacon advertisements and lists each distinct device once. initDatas
 * creates the IBeaconOpr with a long timeout and mIBeaconCallBack. The start button requests
 * location permission before scanning and showing the progress bar; stop and clear end a running
 * scan, and clear also empties the list. Discovered devices are deduplicated by MAC address inside
 * a lock on mBeaconData, then setAdapter either binds BeaconAdapter on first use or tells it the
 * data changed. The adapter reads mBeaconData directly, so the callback and the list share that
 * one list.
 */
package com.jallatro.base.module.tools;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.permission.PermissionCode;
import com.framework.lib.permission.PermissionUtils;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.thridparty.ble.callback.IBeaconCallBack;
import com.jallatro.base.thridparty.ble.model.IBeaconInfo;
import com.jallatro.base.thridparty.ble.opr.IBeaconOpr;

import java.util.ArrayList;

@Route(name = "xxx", path = "/base/tools/activity/show_ibeacon")
public class ShowBeaconActivity extends BaseActivity implements View.OnClickListener {

    ProgressBar mBar;
    ListView mListView;
    LayoutInflater mLayoutInflater;

    /**
     * Shared by the scan callback and BeaconAdapter. It holds at most one entry per MAC address.
     */
    ArrayList<IBeaconInfo> mBeaconData;
    /**
     * Null until the first discovery or clear, when setAdapter creates and binds it.
     */
    BeaconAdapter mAdapter;

    private IBeaconOpr mIBeaconOpr;

    private final IBeaconCallBack mIBeaconCallBack = new IBeaconCallBack() {
        @Override
        public void onScanTimeOut() {
            // Timeout and error end the scan the same way: the progress bar is hidden and a toast
            // says the search has ended.
            mBar.setVisibility(View.GONE);
            Toast.makeText(ShowBeaconActivity.this, "搜索结束", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onErrorStopScan() {
            mBar.setVisibility(View.GONE);
            Toast.makeText(ShowBeaconActivity.this, "搜索结束", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDiscoverdBle(IBeaconInfo device) {

            // Null results are ignored. Example: with devices X and Y already listed, a new report
            // for X returns early and leaves the list and view untouched, while a report for Z is
            // appended and the view refreshed.
            if (device != null) {
                // The lock covers both the duplicate check and the add, so two callbacks for the
                // same MAC cannot both pass the check and be added.
                synchronized (mBeaconData) {
                    for (IBeaconInfo beaconDevice : mBeaconData) {
                        if (beaconDevice.mac.equals(device.mac)) {
                            return;
                        }
                    }

                    mBeaconData.add(device);

                    setAdapter();
                }

            }
        }
    };


    @Override
    protected int bindLayoutId() {
        return R.layout.tools_show_beacon;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText("获取蓝牙信息");

        mListView = (ListView) findViewById(R.id.list);
        mLayoutInflater = LayoutInflater.from(this);
        mBar = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        mBeaconData = new ArrayList<>();

        mIBeaconOpr = new IBeaconOpr(this);
        // 15 * 60 * 1000 is 900,000, which is 15 minutes if the operator counts in milliseconds.
        mIBeaconOpr.setTimeOut(15 * 60 * 1000);
        mIBeaconOpr.setBleUiCallBack(mIBeaconCallBack);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.start) {
            // The null check and the BLE support check guard all three scan buttons. When either
            // fails, the same not-supported toast is shown.
            if (mIBeaconOpr != null && mIBeaconOpr.isSupportBle()) {
                if (!mIBeaconOpr.isScaning()) {

                    // Scanning and the progress bar start only after location permission is
                    // granted. A denial leaves the screen unchanged.
                    PermissionUtils.permission(PermissionCode.Group.LOCATION)
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    mIBeaconOpr.onStartScan();
                                    mBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onDenied() {

                                }
                            }).request();
                } else {
                    Toast.makeText(ShowBeaconActivity.this, "正在搜索...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ShowBeaconActivity.this, "您的手机不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.stop) {
            // Stop does nothing when no scan is running.
            if (mIBeaconOpr != null && mIBeaconOpr.isSupportBle()) {
                if (mIBeaconOpr.isScaning()) {
                    mIBeaconOpr.onStopScan();
                    mBar.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(ShowBeaconActivity.this, "您的手机不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.clear) {
            if (mIBeaconOpr != null && mIBeaconOpr.isSupportBle()) {
                if (mIBeaconOpr.isScaning()) {
                    mIBeaconOpr.onStopScan();
                    mBar.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(ShowBeaconActivity.this, "您的手机不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
            }
            // The list is emptied even when BLE is unsupported. If no adapter exists yet,
            // setAdapter binds an empty one.
            mBeaconData.clear();
            setAdapter();
        } else {
            // The back button is the only other registered click, so it closes the screen.
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIBeaconOpr != null) {
            mIBeaconOpr.clear();
        }
    }


    private void setAdapter() {
        if (mAdapter == null) {
            mAdapter = new BeaconAdapter();
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("ViewHolder")
    class BeaconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while mBeaconData is null, so the list shows nothing rather than failing.
            return mBeaconData == null ? 0 : mBeaconData.size();
        }

        @Override
        public IBeaconInfo getItem(int position) {
            return mBeaconData == null ? null : mBeaconData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. BaseAdapter's default of no stable ids is left as is.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call instead of reusing convertView. The row
            // text is the IBeaconInfo's toString.
            convertView = mLayoutInflater.inflate(R.layout.tools_show_beacon_item, parent, false);

            IBeaconInfo temp = getItem(position);

            TextView info = (TextView) convertView.findViewById(R.id.info);
            info.setText(temp.toString());

            return convertView;
        }

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

}
