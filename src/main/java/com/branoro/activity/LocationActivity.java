/*
 * Lets the user pick a location on an AMap map and returns it to the caller as a result. onCreate
 * binds the views and hands the saved bundle to the map, and setUpMap registers this activity as
 * both the map's location source and the reverse-geocode listener. The map then drives activate,
 * which starts the location client, whose fixes arrive in onLocationChanged and are kept in aml. A
 * map tap stores the point in markAml and latLng and starts an asynchronous reverse geocode.
 * onRegeocodeSearched then draws the marker and fills in the address. The delivery menu action
 * returns the tapped point if there is one, otherwise the last successful fix.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.branoro.common.sdk.log.MLog;
import com.solrorix.dc.R;

public class LocationActivity extends McBaseActivity implements LocationSource,AMapLocationListener,GeocodeSearch.OnGeocodeSearchListener {

        /**
         * Created lazily by init from the map view; null until afterViews has run successfully.
         */
        private AMap aMap;
        /**
         * Set by activate and cleared by deactivate; onLocationChanged only pushes fixes to the
         * map while it is non-null.
         */
        private LocationSource.OnLocationChangedListener mListener;
        private AMapLocationClient mlocationClient;
        private AMapLocationClientOption mLocationOption;
        private GeocodeSearch geocoderSearch;
        /**
         * Latitude and longitude of the most recent map tap, copied into markAml and the
         * reverse-geocode query.
         */
        private double lat;
        private double lon;
        /**
         * Point of the latest tap; the geocode callback reads it to place the marker, so a newer
         * tap before the reply moves the marker to the newer point.
         */
        LatLng latLng;
        /**
         * Last successful device fix (error code 0), used by clickDelivery only when no point has
         * been tapped.
         */
        protected AMapLocation aml;
        /**
         * Tapped location; null until the first tap, and its address is filled in later by
         * onRegeocodeSearched.
         */
        protected AMapLocation markAml;
        @BindView(R.id.map)MapView mapView;
        @BindView(R.id.location_errInfo_text)TextView location_errInfo_text;
        /**
         * Kept so afterViews can pass the restored state to mapView.onCreate.
         */
        private Bundle savedInstanceState;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_location);
                ButterKnife.bind(this);
                // Must be stored before afterViews, which reads it for the map view.
                this.savedInstanceState = savedInstanceState;
                afterViews();
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                getMenuInflater().inflate(R.menu.delivery, menu);
                return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                // Handle item selection
                int id = item.getItemId();
                // The delivery action returns the chosen location and closes the activity; the
                // call to super still runs afterwards.
                if (id == R.id.action_delivery) {
                        clickDelivery();
                }

                return super.onOptionsItemSelected(item);
        }

        /**
         * Sets the title and creates the map; any exception from map setup is only printed, which
         * leaves aMap null.
         */
        void afterViews() {
                getCustomActionBar().setTitle(context.getString(R.string.position));
                try {
                        MapsInitializer.initialize(this);
                        // The map view must get onCreate with the saved bundle before getMap is
                        // used in init.
                        mapView.onCreate(savedInstanceState);// 此方法必须重写
                        init();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * 初始化AMap对象
         */
        private void init() {
                // The guard keeps setUpMap, and so the listener registration, to one run per AMap
                // instance.
                if (aMap == null) {
                        aMap = mapView.getMap();
                        setUpMap();
                }
        }

        /**
         * 设置一些amap的属性
         */
        private void setUpMap() {
                // The geocoder's replies come back to onRegeocodeSearched on this activity.
                geocoderSearch = new GeocodeSearch(context);
                geocoderSearch.setOnGeocodeSearchListener(this);
                UiSettings uiSettings = aMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(false);
                uiSettings.setLogoPosition(2);
                uiSettings.setMyLocationButtonEnabled(false);
                // Registering this activity as the location source makes the map call activate and
                // deactivate, which start and stop the location client.
                aMap.setLocationSource(this);// 设置定位监听
                aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
                // 设置定位的类型为定位模式
                aMap.setMyLocationType(1);
                aMap.moveCamera(CameraUpdateFactory.zoomTo(16));//设置地图默认缩放级
                // Each tap replaces the previous selection: it records the point, clears all
                // overlays and asks for the address asynchronously.
                aMap.setOnMapClickListener(new AMap.OnMapClickListener() {// 对amap添加单击地图事件监听器//屏幕任意位置单击事件回调方法
                        @Override
                        public void onMapClick(LatLng point) {
                                lat = point.latitude;
                                lon = point.longitude;
                                Location location = new Location(Context.ACCESSIBILITY_SERVICE);
                                location.setLatitude(lat);
                                location.setLongitude(lon);
                                markAml = new AMapLocation(Context.ACCESSIBILITY_SERVICE);
                                markAml.setLatitude(lat);
                                markAml.setLongitude(lon);
                                // Removes the previous marker so only the newest tap is shown once
                                // its address arrives.
                                aMap.clear();//先清除图层
                                latLng = point;
                                LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
                                // Asks for the address within 200 metres of the tapped point; the
                                // answer arrives in onRegeocodeSearched.
                                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                                geocoderSearch.getFromLocationAsyn(query); //异步获取地址位置
                        }
                });
        }

        @Override
        protected void onResume() {
                super.onResume();
                mapView.onResume();
        }

        @Override
        protected void onPause() {
                super.onPause();
                mapView.onPause();
                // Stopping location on pause sets mListener and mlocationClient to null, so no
                // fixes are delivered while paused.
                deactivate();
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                mapView.onSaveInstanceState(outState);
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                mapView.onDestroy();
                // The client may already be null after deactivate ran in onPause.
                if(null != mlocationClient){
                        mlocationClient.onDestroy();
                }
        }

        /**
         * 定位成功后回调函数
         */
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
                // Fixes are ignored once deactivate has cleared mListener.
                if (mListener != null && amapLocation != null) {
                        // Error code 0 marks success: the error label is hidden, the blue dot
                        // moves and the fix is kept. Any other code shows the failure text and
                        // leaves aml unchanged.
                        if (amapLocation != null&& amapLocation.getErrorCode() == 0) {
                                location_errInfo_text.setVisibility(View.GONE);
                                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                                aml = amapLocation;
                        } else {
                                // The message is the localized failure prefix, then the numeric
                                // code, a colon and the SDK's error info.
                                String errText = getString(R.string.mc_hit_location_failed)+amapLocation.getErrorCode()+": " + amapLocation.getErrorInfo();
                                MLog.e("AmapErr",errText);
                                location_errInfo_text.setVisibility(View.VISIBLE);
                                location_errInfo_text.setText(errText);
                        }
                }
        }

        /**
         * 激活定位
         */
        @Override
        public void activate(LocationSource.OnLocationChangedListener listener) {
                // The listener is refreshed on every call, but a new client is built only when
                // none exists. After deactivate has nulled it, the next activate creates a fresh
                // one.
                mListener = listener;
                if (mlocationClient == null) {
                        mlocationClient = new AMapLocationClient(context);
                        mLocationOption = new AMapLocationClientOption();
                        // 设置定位监听
                        mlocationClient.setLocationListener(this);
                        // 设置为高精度定位模式
                        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                        // 设置定位参数
                        mlocationClient.setLocationOption(mLocationOption);
                        // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
                        // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
                        // 在定位结束后，在合适的生命周期调用onDestroy()方法
                        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
                        mlocationClient.startLocation();//启动定位
                }
        }

        /**
         * 停止定位
         */
        @Override
        public void deactivate() {
                // Stops and destroys the client, then drops the reference so that a later activate
                // builds a new one.
                mListener = null;
                if (mlocationClient != null) {
                        mlocationClient.stopLocation();
                        mlocationClient.onDestroy();
                }
                mlocationClient = null;
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                // Forward geocoding is never requested here, so this callback has nothing to
                // handle.
                return;
        }

        /**
         * 根据经纬度获取地址回调
         */
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // An empty or failed reply leaves the map cleared with no marker, and markAml
                // keeps no address. The result code itself is not checked.
                if (result == null || result.getRegeocodeAddress() == null) {
                        return;
                }
                String address = result.getRegeocodeAddress().getFormatAddress();
                MarkerOptions mark = new MarkerOptions();
                // The marker uses latLng from the latest tap, not the point that was queried.
                mark.position(latLng);
                mark.title(getString(R.string.mc_title_location_now));
                mark.snippet(address);
                mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_location)).draggable(true);
                Marker markpositon = aMap.addMarker(mark);
                markpositon.showInfoWindow();
                // markAml is non-null here because reverse geocodes are only started from a map
                // tap, which sets it first.
                markAml.setAddress(address);
        }

        /**
         * Always finishes with RESULT_OK. With neither a tap nor a successful fix, the intent
         * carries no latitude, longitude or address extras.
         */
        void clickDelivery(){
                Intent intent = new Intent();
                // A tapped point wins over the device fix; its address stays null if the geocode
                // reply has not arrived yet.
                if(markAml != null){
                        intent.putExtra("latitude", markAml.getLatitude());
                        intent.putExtra("longitude", markAml.getLongitude());
                        intent.putExtra("address", markAml.getAddress());
                }else if(aml != null){
                        intent.putExtra("latitude", aml.getLatitude());
                        intent.putExtra("longitude", aml.getLongitude());
                        intent.putExtra("address", aml.getAddress());
                }
                setResult(RESULT_OK, intent);
                finish();
        }
}
