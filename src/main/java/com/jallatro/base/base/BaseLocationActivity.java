/*
 * Base activity for location and map screens. One LocationService is created before super.onCreate
 * and gets a listener built with this activity as its LocationCallBack; locationSuccessResult
 * stores the fix that later drives the location dot, the marker and circle, and nearby search.
 * Subclasses assign mMapView and call initBaiduMap, initPoiSearch, initSuggestionSearch or
 * setOrientationListener as needed, and most helpers do nothing while their map or search object
 * is null. onResume re-registers the listener and starts the sensor and map view, onPause stops
 * location and unregisters, and onDestroy releases the map and both searches.
 */
package com.jallatro.base.base;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.framework.lib.permission.PermissionCode;
import com.framework.lib.permission.PermissionUtils;
import com.jallatro.base.thridparty.location.LocationService;
import com.jallatro.base.thridparty.location.listener.BDLocationListener;
import com.jallatro.base.thridparty.location.listener.LocationCallBack;
import com.jallatro.base.thridparty.location.listener.MyOrientationListener;
import com.jallatro.base.thridparty.location.overlay.PoiOverlay;

/**
 * 提供给需要进行地理位置相关功能的Activity继承
 */
public abstract class BaseLocationActivity extends BaseActivity implements LocationCallBack {

    /**
     * Never assigned in this class, so a subclass must set it before initBaiduMap. Resume, pause,
     * destroy and showZoomControls all skip their work while it is null, and destoryBaiduMap sets
     * it back to null.
     */
    protected MapView mMapView;
    /**
     * Taken from mMapView by initBaiduMap; until then every map helper below returns without doing
     * anything.
     */
    private BaiduMap mBaiduMap;
    /**
     * Set by locationSuccessResult or setLocation, and read by isLocationSuccess and the
     * orientation callback.
     */
    private BDLocation mLocation;// 用于定位中心点
    /**
     * Also overwritten by nearbyPoiSearch and setCurrentLatLng, so it holds the last searched or
     * set point, not only the last fix; addMarkAndCircle draws around it.
     */
    private LatLng mLatLng; // 记录上次定位结果，更新位置图标
    /**
     * 5e-324 is the smallest positive double. isLocationSuccess treats a latitude or longitude
     * exactly equal to it as a failed fix.
     */
    public static final double LOCATION_FAIL_LAT_LON = 5e-324;
    // 定位图标
    private BitmapDescriptor mCurrentMarker;
    /**
     * Created only by setOrientationListener, so onResume and onPause start and stop it only after
     * that call.
     */
    private MyOrientationListener mOrientationListener;// 传感器管理器

    // 定位
    private LocationService mLocationService;
    /**
     * Final, so the same listener object is registered and unregistered across every pause and
     * resume cycle.
     */
    private final BDLocationListener mListener = new BDLocationListener(this);

    // POI检索
    private PoiSearch mPoiSearch;
    private SuggestionSearch mSuggestionSearch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initLocation runs before super.onCreate, so mLocationService already exists when code
        // reached from the inherited creation steps uses it.
        initLocation();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLocationService != null) {
            // Only re-registers the listener that onPause removed; onResume never calls start or
            // restart, so location has to be started again after resuming.
            mLocationService.registerListener(mListener);
        }
        // The heading sensor too, once setOrientationListener has made it: onPause stops it.
        if (mOrientationListener != null) {
            mOrientationListener.start();
        }

        resumeBaiduMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在onPause()方法中停止定位服务并移除百度定位监听
        if (mLocationService != null) {
            mLocationService.stop();
            mLocationService.unregisterListener(mListener);
        }

        stopLocation();
        if (mOrientationListener != null) {
            mOrientationListener.stop();
        }
        pauseBaiduMap();
    }


    @Override
    public void onDestroy() {
        // super.onDestroy runs first; then the map, POI search and suggestion search are released,
        // and each release checks for null, so screens that never created them need nothing extra.
        super.onDestroy();
        // 释放
        destoryBaiduMap();
        destroyPoiSearch();
        destroySuggestionSearch();
    }

    @Override
    public void locationSuccessResult(BDLocation location) {
        // Keeps the raw fix as it arrives, without checking it, and copies its coordinates into
        // mLatLng for the marker, the circle and the nearby-search guard.
        mLocation = location;
        mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    // 初始化地位实时监听
    public void initLocation() {
        // 定位初始化
        mLocationService = new LocationService();
        mLocationService.registerListener(mListener);
    }

    public void setLocationOption(LocationClientOption option) {
        // Needs initLocation to have run first; mLocationService is used here without a null
        // check.
        mLocationService.setLocationOption(option);
    }

    /**
     * 开启通知栏显示定位进程
     */
    public void enableLocInForeground() {
        mLocationService.enableLocInForeground();
    }

    // 启动定位
    public void startLocation() {
        // Asks for the location, storage and phone permission groups in one request. onGranted
        // starts the service if it exists, and onDenied finishes this activity, so a refusal
        // closes the screen.
        PermissionUtils.permission(PermissionCode.concatAll(PermissionCode.Group.LOCATION, PermissionCode.Group.STORAGE,
                PermissionCode.Group.PHONE)).callback(new PermissionUtils.SimpleCallback() {

            @Override
            public void onGranted() {
                if (mLocationService != null) {
                    mLocationService.start();// 定位SDK
                }
            }

            @Override
            public void onDenied() {
                finish();
            }
        }).request();


    }

    //重启定位
    public void restartLocation() {
        // Same permission request as startLocation, but a grant calls restart instead of start; a
        // denial also finishes the activity.
        PermissionUtils.permission(PermissionCode.concatAll(PermissionCode.Group.LOCATION, PermissionCode.Group.STORAGE,
                PermissionCode.Group.PHONE)).callback(new PermissionUtils.SimpleCallback() {

            @Override
            public void onGranted() {
                if (mLocationService != null) {
                    mLocationService.restart();// 定位SDK
                }
            }

            @Override
            public void onDenied() {
                finish();
            }
        }).request();

    }

    public void stopLocation() {
        // 停止定位
        if (mLocationService != null) {
            mLocationService.stop();
        }
    }


    /**
     * Read once, by initBaiduMap, to build the configuration of the location layer.
     */
    protected abstract MyLocationConfiguration.LocationMode getCurrentMode();

    /**
     * Declared abstract here again, so every concrete subclass must handle failed fixes; nothing
     * in this class updates mLocation on failure.
     */
    @Override
    public abstract void locationFailResult(BDLocation location);

    //******************************************************************BaiduMap
    public void initBaiduMap() {
        // Does nothing until mMapView is set. Otherwise it turns on the location layer, with the
        // true flag enabling the direction display, using getCurrentMode and mCurrentMarker.
        if (mMapView != null) {
            // 地图初始化
            mBaiduMap = mMapView.getMap();
            mBaiduMap.setMyLocationEnabled(true);//设置是否显示定位图层
            mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(getCurrentMode(),
                    true, mCurrentMarker));//设置默认效果（构造定位图层配置信息）
        }
    }

    public void resumeBaiduMap() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    public void pauseBaiduMap() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    public void destoryBaiduMap() {
        // 退出时销毁定位
        if (mBaiduMap != null) {
            // The location layer is switched off before the view is destroyed. mMapView is then
            // nulled so later resume and pause calls skip it, while mBaiduMap keeps its reference.
            mBaiduMap.setMyLocationEnabled(false);
        }

        if (mMapView != null) {
            // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
            mMapView.onDestroy();
            mMapView = null;
        }
    }

    /********************************************************se*******PoiSearch*/
    public void initPoiSearch() {
        //创建检索
        mPoiSearch = PoiSearch.newInstance();

        //检索结果处理
        mPoiSearch.setOnGetPoiSearchResultListener(new CustomPoiSearchResultListener());
    }

    public void destroyPoiSearch() {
        if (null != mPoiSearch) {
            mPoiSearch.destroy();
        }
    }

    public void nearbyPoiSearch(double lat, double lon, String keyWord, int radius, int pageCapacity, int pageNum) {
        // Returns without searching until mLatLng has been set once, by a fix or by
        // setCurrentLatLng, and initPoiSearch has run; lat and lon play no part in this check.
        if (mLatLng == null || mPoiSearch == null) {
            return;
        }

        // Replaces the stored point with the search center, so a later addMarkAndCircle draws
        // around it; for example, a search at (30.5, 114.3) moves the circle there.
        mLatLng = new LatLng(lat, lon);

        //定制检索参数
        PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption().keyword(keyWord) //检索关键字
                .location(mLatLng)//检索点
                .radius(radius)//以检索点为中心的半径范围
                .pageNum(pageNum)//POI结果页序号
                .pageCapacity(pageCapacity);//设置每页返回多少条POI数据

        //发起检索请求
        mPoiSearch.searchNearby(nearbySearchOption);
    }

    /**
     * Empty hook. It receives RESULT_NOT_FOUND for a null or not-found nearby result, and any
     * error code from a detail search.
     */
    public void searchPoiResultError(SearchResult.ERRORNO error) {

    }

    /**
     * Empty hook that receives successful detail results, such as the one requested after a tap on
     * a POI with catering details.
     */
    public void searchPoiDetailResultSuccess(PoiDetailSearchResult result) {

    }

    /**
     * A NO_ERROR result, once the map exists, clears everything on the map, including any marker
     * and circle, and shows a POI overlay. AMBIGUOUS_KEYWORD and other codes that arrive here
     * leave the map untouched and never reach searchPoiResultError.
     */
    public void searchPoiResultSuccess(PoiResult result) {
        if (result.error == SearchResult.ERRORNO.NO_ERROR && mBaiduMap != null) {//检索成功
            mBaiduMap.clear();

            PoiOverlay overlay = createPoiOverlay(mBaiduMap);

            // The overlay itself serves as the marker click listener, so taps on its markers go to
            // the overlay.
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result);
            overlay.addToMap();
            // Runs after addToMap so that the view fits the markers that were just added.
            overlay.zoomToSpan();

            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            return;
        }
    }

    /**
     * Public and non-final, so a subclass can return its own overlay; by default the result is
     * DefaultPoiOverlay.
     */
    public PoiOverlay createPoiOverlay(BaiduMap baiduMap) {
        return new DefaultPoiOverlay(baiduMap);
    }

    /**
     * Forwards search results to the activity's overridable hooks; the PoiDetailResult and indoor
     * callbacks are ignored.
     */
    private class CustomPoiSearchResultListener implements OnGetPoiSearchResultListener {
        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult result) {
            if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                searchPoiResultError(result.error);
            } else {
                searchPoiDetailResultSuccess(result);
            }
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }

        @Override
        public void onGetPoiResult(PoiResult result) {
            // A null result is reported as RESULT_NOT_FOUND. Every other code, errors included,
            // goes on to searchPoiResultSuccess, which acts only on NO_ERROR.
            if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                searchPoiResultError(result == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : result.error);
            } else {
                searchPoiResultSuccess(result);
            }
        }
    }

    private class DefaultPoiOverlay extends PoiOverlay {

        public DefaultPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // index is a position in the PoiResult this overlay received through setData.
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            // Only POIs with catering details start a detail search; the answer comes back in
            // onGetPoiDetailResult(PoiDetailSearchResult).
            if (poi.hasCaterDetails) {
                mPoiSearch.searchPoiDetail(new PoiDetailSearchOption()
                        .poiUid(poi.uid));
            }

            // Returning true reports the tap as handled.
            return true;
        }
    }
    /********************************************************end*******PoiSearch*/

    //************************************************************SuggestionSearch*/
    public void initSuggestionSearch() {
        //创建检索
        mSuggestionSearch = SuggestionSearch.newInstance();

        //检索结果处理
        mSuggestionSearch.setOnGetSuggestionResultListener(new CustomOnGetSuggestionResultListener());
    }

    public void destroySuggestionSearch() {
        if (null != mSuggestionSearch) {
            mSuggestionSearch.destroy();
        }
    }

    public void requestSuggestion(String keyWord, String city) {
        // Needs initSuggestionSearch first, since mSuggestionSearch is used without a null check.
        // Results reach getSuggestionResultSuccess through the listener below.
        mSuggestionSearch.requestSuggestion( //构造检索
                new SuggestionSearchOption()//检索条件
                        .keyword(keyWord)//关键字
                        .city(city)); //城区
    }

    private class CustomOnGetSuggestionResultListener implements OnGetSuggestionResultListener {
        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            // A null result or a null suggestion list is dropped with no callback at all; unlike
            // the POI search, there is no error hook here.
            if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
                return;
            }
            getSuggestionResultSuccess(suggestionResult);
        }
    }

    /**
     * Empty hook, called only with non-null results that have a suggestion list.
     */
    public void getSuggestionResultSuccess(SuggestionResult result) {

    }

    //****************************************************************************************************Orientation
    // 设置方向传感器监听对象
    protected void setOrientationListener() {
        // Each sensor change redraws the location dot using the new heading and the radius and
        // coordinates of the stored fix; nothing is drawn while mLocation is null.
        mOrientationListener = new MyOrientationListener(this);
        mOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {

                    @Override
                    public void onOrientationChanged(float x) {
                        // 地图上显示自己的位置信息
                        if (null != mLocation) {
                            // (int) truncates the heading; for example, 123.9 becomes 123.
                            addMyLocationData((int) x, mLocation.getRadius(),
                                    mLocation.getLatitude(), mLocation.getLongitude());
                        }
                    }
                });
        // Starts right away; onResume and onPause then start and stop it together with the
        // activity.
        mOrientationListener.start();// 启动传感器监听
    }

    /**
     * 增加地图自身点位位置的数据
     *
     * @param direction 方向
     * @param accuracy  精度半径
     * @param lat       纬度
     * @param lon       经度
     */
    protected void addMyLocationData(int direction, float accuracy, double lat, double lon) {
        // Skipped until initBaiduMap has run; the data shows up because initBaiduMap turned the
        // location layer on.
        if (null != mBaiduMap) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(accuracy)
                    .direction(direction)
                    .latitude(lat)
                    .longitude(lon).build();
            mBaiduMap.setMyLocationData(locData);
        }
    }

    /**
     * 跳转到自己的位置
     *
     * @param lat 纬度
     * @param lon 经度
     */
    protected void turnToMyLocationSite(double lat, double lon) {
        if (null == mBaiduMap) {
            return;
        }
        // Rejects zero or negative coordinates, so southern or western points such as (-33.9,
        // 151.2) do nothing. The failure value 5e-324 is positive and passes this check.
        if (0 >= lat || 0 >= lon) {
            return;
        }

        LatLng ll = new LatLng(lat, lon);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Fixed zoom level of 18, centred on the given point.
        builder.target(ll).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * 增加圈和覆盖物
     *
     * @param radius           半径
     * @param markerIconId     覆盖物图标
     * @param cicleBgColor     圈背景色
     * @param strokeWidth      圈外边宽度
     * @param strokeBackground 圈外边背景色
     */
    public void addMarkAndCircle(int radius, int markerIconId, int cicleBgColor, int strokeWidth, int strokeBackground) {
        // Draws around mLatLng, so a fix, setCurrentLatLng or nearbyPoiSearch must come first.
        if (null == mBaiduMap || null == mLatLng) {
            return;
        }

        // A markerIconId of 0 or -1 means no marker; only the circle is drawn.
        if (0 != markerIconId && -1 != markerIconId) {
            // 构建Marker图标
            BitmapDescriptor centerBitmap = BitmapDescriptorFactory
                    .fromResource(markerIconId);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions ooMarker = new MarkerOptions().position(mLatLng)
                    .icon(centerBitmap);
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(ooMarker);
        }

        // 地图上画圈
        OverlayOptions ooCircle = new CircleOptions()
                .fillColor(cicleBgColor)
                .center(mLatLng)
                .stroke(new Stroke(strokeWidth, strokeBackground))
                .radius(radius);
        // Overlays add up with each call; within this class, only the clear in
        // searchPoiResultSuccess removes them.
        mBaiduMap.addOverlay(ooCircle);
    }

    public boolean isLocationSuccess() {
        // True only when a fix is stored, its type is none of the listed error codes, and neither
        // coordinate equals LOCATION_FAIL_LAT_LON. For example, a TypeServerError fix, or one with
        // latitude 5e-324, counts as failed.
        return null != mLocation
                && mLocation.getLocType() != BDLocation.TypeServerError
                && mLocation.getLocType() != BDLocation.TypeNetWorkException
                && mLocation.getLocType() != BDLocation.TypeCriteriaException
                && mLocation.getLocType() != BDLocation.TypeNone
                && mLocation.getLocType() != BDLocation.TypeOffLineLocationNetworkFail
                && mLocation.getLocType() != 505
                && mLocation.getLocType() != 162
                && LOCATION_FAIL_LAT_LON
                != getLocation().getLatitude()
                && LOCATION_FAIL_LAT_LON
                != getLocation().getLongitude();
    }

    public BDLocation getLocation() {
        return mLocation;
    }

    public void setLocation(BDLocation mLocation) {
        // Replaces the fix without touching mLatLng, unlike locationSuccessResult.
        this.mLocation = mLocation;
    }

    public LatLng getCurrentLatLng() {
        return mLatLng;
    }

    public LatLng setCurrentLatLng(double lat, double lon) {
        // Sets the point used by addMarkAndCircle and by the guard in nearbyPoiSearch.
        mLatLng = new LatLng(lat, lon);
        return mLatLng;
    }

    public BaiduMap getBaiduMap() {
        return mBaiduMap;
    }

    /**
     * 缩放手势
     *
     * @param enable false:禁用缩放手势；true:可用
     */
    public void setZoomEnable(boolean enable) {
        // Like the other map setters below, this does nothing before initBaiduMap.
        if (null != mBaiduMap) {
            mBaiduMap.getUiSettings().setZoomGesturesEnabled(enable);
        }
    }

    /**
     * 滑动手势
     *
     * @param enable false:禁用滑动手势；true:可用
     */
    public void setScrollEnable(boolean enable) {
        if (null != mBaiduMap) {
            mBaiduMap.getUiSettings().setScrollGesturesEnabled(enable);
        }
    }

    /**
     * 旋转手势
     *
     * @param enable false:禁用旋转手势；true:可用
     */
    public void setRotateEnable(boolean enable) {
        if (null != mBaiduMap) {
            mBaiduMap.getUiSettings().setRotateGesturesEnabled(enable);
        }
    }

    /**
     * 俯视手势
     *
     * @param enable false:禁用俯视手势；true:可用
     */
    public void setOverlookEnable(boolean enable) {
        if (null != mBaiduMap) {
            mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(enable);
        }
    }

    /**
     * 设置指南针是否显示
     *
     * @param enable false:禁用指南针；true:显示
     */
    public void setCompassEnable(boolean enable) {
        if (null != mBaiduMap) {
            mBaiduMap.getUiSettings().setCompassEnabled(enable);
        }

    }

    /**
     * 设置地图中地点的标注是否显示
     *
     * @param enable false:禁用地图中地点的标注；true:显示
     */
    public void setMapPoiEnable(boolean enable) {
        if (null != mBaiduMap) {
            mBaiduMap.showMapPoi(enable);
        }
    }

    /**
     * 设置所有地图手势是否可用
     *
     * @param enable true:禁用；false:可用
     */
    public void setAllGestureEnable(boolean enable) {
        if (null != mBaiduMap) {
            // Passes !enable, so true turns every gesture off and false turns them on, as the
            // Javadoc above says.
            mBaiduMap.getUiSettings().setAllGesturesEnabled(!enable);
        }
    }

    /**
     * 缩放空间显示与隐藏
     *
     * @param isShow false:隐藏 true:显示
     */
    public void showZoomControls(boolean isShow) {
        // Works on the view itself, so it needs only mMapView, not initBaiduMap.
        if (null != mMapView) {
            mMapView.showZoomControls(isShow);
        }
    }
}
