/*
 * Shows a map centred on a latitude and longitude passed as intent extras, labels the point with a
 * reverse-geocoded address, and offers a navigation menu action. onCreate reads the extras,
 * creates the MapView and reaches setUpMap through init. setUpMap starts an asynchronous reverse
 * geocode whose result arrives in onRegeocodeSearched. Each activity lifecycle callback is
 * forwarded to the MapView. The navigation action tries any app that handles geo: URIs and, if
 * none exists, opens a Baidu web map page with converted coordinates.
 */
package com.branoro.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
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
import com.branoro.utils.AMapUtil;
import com.branoro.utils.ChinaMapShift;
import com.solrorix.dc.R;
import com.solrorix.dc.aop.ThemeAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class NavigationActivity extends McBaseActivity implements GeocodeSearch.OnGeocodeSearchListener {


    private static JoinPoint.StaticPart onCreateJoinPoint = null;

    /**
     * latLng positions the marker and latLonPoint drives the geocode query and the camera;
     * setUpMap builds both from lat and lon.
     */
    private LatLng latLng;
    private LatLonPoint latLonPoint;
    private AMap aMap;
    private MapView mapView;
    private GeocodeSearch geocoderSearch;
    private AMapLocation markAml;
    private AMapLocation aml;

    public static final String LAT_EXTRA = "lat";
    public static final String LON_EXTRA = "lon";

    /**
     * Each stays 0.0 when its extra is absent.
     */
    private double lat;
    private double lon;

    static {
        initJoinPoints();
    }

    /**
     * 织入切面所需的连接点信息
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("NavigationActivity.java", NavigationActivity.class);
        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "com.branoro.activity.NavigationActivity", "android.os.Bundle",
                "savedInstanceState", "", "void"), 53);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The finally block applies the theme through ThemeAspect even if the map setup throws.
        JoinPoint point = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_location);
            ButterKnife.bind(this);
            // Extras must be read before init, because setUpMap builds its coordinates from lat
            // and lon.
            injectExtras();

            getCustomActionBar().setTitle(context.getString(R.string.position));

            mapView = (MapView) findViewById(R.id.map);
            // MapView.onCreate must receive the saved state before init calls getMap.
            mapView.onCreate(savedInstanceState);

            init();
        } finally {
            ThemeAspect.aspectOf().setActivityTheme(point);
        }


    }


    /**
     * 注入参数
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            if (extras.containsKey(LAT_EXTRA)) {
                lat = extras.getDouble(LAT_EXTRA);
            }
            if (extras.containsKey(LON_EXTRA)) {
                lon = extras.getDouble(LON_EXTRA);
            }
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check keeps setUpMap from running twice for the same map.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(this);

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoPosition(2);
        uiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // The camera first zooms to level 16 with no target; onRegeocodeSearched later animates to
        // the point at level 15.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        latLng = new LatLng(lat, lon);

        latLonPoint = new LatLonPoint(lat, lon);
        // 逆向 地理编码
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        // The query uses radius 200 and the AMAP coordinate type; the answer comes back to
        // onRegeocodeSearched because this activity is the listener.
        geocoderSearch.getFromLocationAsyn(query);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each MapView lifecycle method is called from the matching activity callback, just after
        // the superclass call.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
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

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The camera moves to the point before the null check, so it is centred even when no
        // address is found.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 15));
        if (result == null || result.getRegeocodeAddress() == null) {
            return;
        }
        String address = result.getRegeocodeAddress().getFormatAddress();
        MarkerOptions mark = new MarkerOptions();
        mark.position(latLng);
        mark.title(getString(R.string.mc_title_location_now));
        mark.snippet(address);
        // The marker uses the requested coordinates rather than the geocoder's, with the formatted
        // address as its snippet, and its info window opens at once.
        mark.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_location)).draggable(true);
        Marker markpositon = aMap.addMarker(mark);
        markpositon.showInfoWindow();
    }

    private void clickNaviga() {
        try {
            // For lat 31.2 and lon 121.5 the URI is geo:31.2,121.5; NEW_TASK is added because the
            // intent is started from context.
            Uri uri = Uri.parse("geo:" + lat + "," + lon);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            // This is the fallback when no installed app handles geo: URIs. The point is converted
            // with bd_encrypt, and the web URL puts latitude before longitude.
            ChinaMapShift.Location location = new ChinaMapShift.Location(lat, lon);
            ChinaMapShift.Location bdLocation = ChinaMapShift.bd_encrypt(location);
            String uriString = "http://api.map.baidu.com/marker?location=" + bdLocation.getLat() + "," +
                    bdLocation.getLng() + "&title=position&content=MyPosition&output=html&src=YOUR_APP_SOURCE";
            Uri uri = Uri.parse(uriString);
            Intent baiduIntent = new Intent(Intent.ACTION_VIEW, uri);
            baiduIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(baiduIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        return super.onCreateOptionsMenu(menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_navigation) {
            // The navigation item is consumed here; any other item goes to the superclass.
            clickNaviga();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
