/*
 * Offers a grid menu of two ways to identify a patrol spot, QR code and NFC, and forwards the
 * result to ScanSpotDetailActivity. Tapping a grid cell starts the matching scan through inherited
 * methods. The scanned text comes back through the overridden callbacks, which pass type 0 for QR
 * and 1 for NFC. The detail page uses that type to query by spot code or by MAC.
 */
package com.jallatro.order.module.patrol.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseDeviceControlActivity;
import com.jallatro.base.module.home.adapter.GridModuleAdapter;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.thridparty.ble.model.IBeaconInfo;
import com.jallatro.order.R;

import java.util.ArrayList;

@Route(path = "/order/patrol/activity/search_patrol_detail", name = "搜索巡更点设备进入巡更点详情")
public class SearchPatrolDetailActivity extends BaseDeviceControlActivity implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;

    @Override
    protected int bindLayoutId() {
        return R.layout.common_page_with_rv;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The RecyclerView id is taken from the base module's R class, which is where the shared
        // layout defines it.
        mRecyclerView = (RecyclerView) findViewById(com.jallatro.base.R.id.rv);
        createLoadingDialog(true,R.string.searching);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        String titleName = null;
        if (getIntent().getExtras() != null) {
            titleName = getIntent().getExtras().getString("extra_menu_name");
        }
        // The title falls back to the spot-detail string when the launcher supplies no menu name.
        if (TextUtils.isEmpty(titleName)) {
            titleName = findString(R.string.patrol_spot_detail);
        }
        ((TextView) findViewById(R.id.title)).setText(titleName);

        ArrayList<MenuInfo> menusData = new ArrayList<>();

        MenuInfo qrScan = new MenuInfo();
        qrScan.name = "二维码";
        // Each menu item's url simply reuses its display name.
        qrScan.url = qrScan.name;
        qrScan.iconResId = R.drawable.qr_icon;
        menusData.add(qrScan);

        MenuInfo nfcScan = new MenuInfo();
        nfcScan.name = "NFC";
        nfcScan.url = nfcScan.name;
        nfcScan.iconResId = R.drawable.nfc_icon;
        menusData.add(nfcScan);

        // The grid has three columns, so both entries sit in the first row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        BaseQuickAdapter<MenuInfo, BaseViewHolder> adapter = new GridModuleAdapter(menusData);
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseNfc();
    }

    /**
     * iBeacon results are ignored, because this screen offers only QR and NFC.
     */
    @Override
    protected void searchIBeaconCallBack(IBeaconInfo device) {

    }

    @Override
    protected void searchNfcCallBack(String result) {
        // The value 1 makes the detail page send the NFC result as macId.
        ScanSpotDetailActivity.start(this,result,1);
    }

    @Override
    protected void scanQRcodeCallBack(String result) {
        // The value 0 makes the detail page send the QR result as spotCode.
        ScanSpotDetailActivity.start(this, result,0);
    }

    /**
     * This screen issues no network actions of its own, so there is nothing to handle.
     */
    @Override
    public void onProcessSuccessResult(IRequest iRequest, IResponse iResponse) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Positions follow the order in which initDatas added the menu items, QR at 0 and NFC at
        // 1, so reordering that list means changing these branches too.
        if(position == 0){
            startScanQrCode("patrol");
        }else if(1 == position){
            startSearchNfc();
        }
    }
}
