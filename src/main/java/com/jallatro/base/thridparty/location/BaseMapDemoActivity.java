/*
 * Demo screen that starts and stops location updates, appends each fix to an on-screen log,
 * centres the map on the first fix and runs a nearby place search around the latest fix. The base
 * activity's hooks supply the layout id, the views, the click listeners and the data. Location and
 * search results come back through the overridden callbacks, which update the log, the map and
 * toasts.
 */
package com.jallatro.base.thridparty.location;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseLocationActivity;

public class BaseMapDemoActivity extends BaseLocationActivity implements View.OnClickListener {

    /**
     * Set true again by the current-site button, so the next fix re-centres the map.
     */
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * Accumulated log of every fix; the clear button replaces it with a new builder.
     */
    StringBuilder mContent;
    
    //UI参数
    TextView mLocationResult;
    Button mStartBtn;
    EditText mKeyword;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_mapcontrol;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mLocationResult = (TextView)findViewById(R.id.location_result);
        ((TextView)findViewById(R.id.title)).setText("定位测试");
        mStartBtn = (Button)findViewById(R.id.start);
        mKeyword = (EditText) findViewById(R.id.keyword);
        mMapView = (MapView)findViewById(R.id.bmapView);
        showZoomControls(false);
        initBaiduMap();
        initPoiSearch();

    }

    @Override
    protected MyLocationConfiguration.LocationMode getCurrentMode() {
        return MyLocationConfiguration.LocationMode.NORMAL;
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.currentSite).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // locationSuccessResult appends to this builder, so it must exist before the first fix is
        // delivered.
        mContent = new StringBuilder();
    }

    @Override
    public void locationSuccessResult(BDLocation location) {
        super.locationSuccessResult(location);
        // Each fix adds one line in the form "address: 纬度->lat 经度->lon" ending in CRLF, so the log
        // keeps growing until it is cleared.
        mContent.append(location.getAddrStr()).append(": 纬度->")
                .append(location.getLatitude()).append(" 经度->")
                .append(location.getLongitude()).append("\r\n");
        mLocationResult.setText(mContent);
        // 首次定位时添加定位图层并移动到当前位置
        if (isFirstLoc) {
            // Cleared before the map calls, so later fixes only extend the log and do not move the
            // map.
            isFirstLoc = false;
            addMyLocationData(100, location.getRadius(), location.getLatitude(), location.getLongitude());
            turnToMyLocationSite(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void locationFailResult(BDLocation location) {
        mLocationResult.setText("定位失败");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.LButton) {
            finish();
        } else if (i == R.id.start) {
            // The button's label doubles as its state: "开始" means stopped, so a tap starts updates
            // and relabels the button "结束"; any other label stops them and restores "开始".
            if(mStartBtn.getText().toString().equals("开始")) {
                mStartBtn.setText("结束");
                startLocation();
            } else {
                mStartBtn.setText("开始");
                stopLocation();
            }
        } else if (i == R.id.currentSite) {
            // Re-arms first-fix handling and starts location without changing the start button's
            // label.
            isFirstLoc = true;
            startLocation();
        } else if (i == R.id.clear) {
            mContent = new StringBuilder();
            mLocationResult.setText("");
        } else if (i == R.id.search) {
            // A search needs a fix known to the base class; without one the user is asked to
            // locate first.
            if(getLocation() == null) {
                show("请先定位成功后,再搜索");
            } else {
                // The 500 passed here matches the 500 passed to addMarkAndCircle when the results
                // arrive.
                nearbyPoiSearch(getLocation().getLatitude(), getLocation().getLongitude(), mKeyword.getText().toString(), 500, 20, 0);
            }
        }
    }

    @Override
    public void searchPoiResultError(SearchResult.ERRORNO error) {
        show("未找到结果");
    }

    @Override
    public void searchPoiDetailResultSuccess(PoiDetailSearchResult poiDetailResult) {
        show(poiDetailResult.toString());
    }

    @Override
    public void searchPoiResultSuccess(PoiResult result) {
        super.searchPoiResultSuccess(result);
        // The super call runs for every result, but the marker and circle are drawn only when the
        // result carries no error.
        if(result.error == SearchResult.ERRORNO.NO_ERROR) {
            addMarkAndCircle(500, R.drawable.icon_dingwei, 0xCCCCCC00,2, 0xffff00ff);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }
}
