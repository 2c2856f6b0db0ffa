/*
 * Wraps AMap location and POI search behind a singleton, and resolves the current user's avatar
 * URL. location, poiSearch and startUpdatingLocation each first request coarse and fine location
 * permission and only show a toast when it is refused. location() runs a throwaway client that
 * reports one fix through LocationOnceCallBack and then destroys itself. startUpdatingLocation()
 * keeps a client in mLocationClient that posts every fix as a JSON UpdatingMapLocationEvent on
 * EventBus until stopUpdatingLocation() releases it. poiSearch() looks within 5 km of a point and
 * returns matches as a JSON array string.
 */
package com.branoro.bean;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.drarezo.http.result.Result;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.map.sdk.rest.result.AvatarInfo;
import com.branoro.model.EmpExtInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.type.LoginType;
import com.branoro.wrap.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class MapBean {


    /**
     * Single shared instance, filled lazily by getInstance.
     */
    private static MapBean instance;

    private Context context;
    private MapBean(Context context) {
        this.context = context;
    }

    /**
     * The first call builds the instance around the application context rather than the caller's,
     * so the singleton never holds an Activity; later contexts are ignored.
     */
    public static MapBean getInstance(Context context) {
        if (instance == null) {
            instance = new MapBean(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Result of location(): onResult gets a fix whose AMap error code is 0, and onFail covers a
     * null fix or any other error code.
     */
    public interface LocationOnceCallBack {

        void onResult(AMapLocation location);

        void onFail();
    }

    /**
     * Receives POI matches as a JSON array string, "[]" when nothing could be read.
     */
    public interface POICallBack {
        /***
         * @param result  poi，json格式化
         */
        void onResult(String result);

    }

    /**
     * Shared by location() and startUpdatingLocation(); each call overwrites it with a fresh
     * option.
     */
    private AMapLocationClientOption mLocationOption;
    /**
     * Holds the callback most recently passed to location().
     */
    private LocationOnceCallBack mCallback;
    /**
     * Last successful one-shot fix stored by location().
     */
    AMapLocation mLocation;

    /**
     * Long-running client owned by startUpdatingLocation() and released by stopUpdatingLocation().
     */
    private AMapLocationClient mLocationClient;

    public void location(final LocationOnceCallBack callBack) {
        // The permission result arrives asynchronously, so the request below starts only after the
        // subscriber runs, and callBack receives nothing at all when permission is refused.
        RxPermissionsUtils.request(context, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            mCallback = callBack;
                            // A separate client per call, independent of mLocationClient, so a
                            // one-shot request neither stops nor replaces continuous updates.
                            final AMapLocationClient onceClient = new com.amap.api.location.AMapLocationClient(context);
                            // The option itself is continuous with a 2000 ms interval; the
                            // one-shot behaviour comes from the listener tearing this client down
                            // in its finally block after the first callback.
                            mLocationOption = createOption(1000 * 2);
                            AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

                                @Override
                                public void onLocationChanged(AMapLocation aMapLocation) {
                                    try {

                                        com.branoro.common.sdk.log.MLog.e("aMapLocation="+(aMapLocation == null ? "null" : aMapLocation.getLongitude()+","+aMapLocation.getLatitude()));
                                        // AMap signals success with error code 0; only then is the
                                        // fix stored in mLocation and handed to onResult.
                                        if (aMapLocation != null
                                                && aMapLocation.getErrorCode() == 0) {
                                            mLocation = aMapLocation;

                                            if (mLocation != null) {
                                                if (callBack != null) {
                                                    callBack.onResult(mLocation);
                                                }
                                            } else {
                                                if (callBack != null) {
                                                    callBack.onFail();
                                                }
                                            }
                                        } else {
                                            // A null fix has no error code to log, but it still
                                            // reaches onFail like any failed fix.
                                            if (aMapLocation != null) {
                                                String errText = "onError errorCode:" + aMapLocation.getErrorCode();
                                                Log.e("AMapLocation", errText);
                                            }
                                            if (callBack != null) {
                                                callBack.onFail();
                                            }
                                        }
                                    } catch (Exception e) {
                                        MLog.e(e);
                                    } finally {
                                        //获取最后定位结果
                                        onceClient.getLastKnownLocation();
                                        // Stop, unregister and destroy run after the first
                                        // callback whatever its outcome, which is what limits
                                        // location() to a single delivery.
                                        onceClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
                                        onceClient.unRegisterLocationListener(this);
                                        onceClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
                                    }

                                }
                            };

                            // Listener and option are attached before startLocation so the first
                            // fix is not missed.
                            onceClient.setLocationListener(mAMapLocationListener);
                            onceClient.setLocationOption(mLocationOption);
                            onceClient.startLocation();
                        } else {
                            ToastBean.getInstance().showToast(R.string.permission_gps_failed);
                        }
                    }
                });
    }


    /*
    *  poi检索
     */
    public void poiSearch(final String keyword, final int pagesize, final int currentPage, final double latitude, final double longitude, final String cityCode, final POICallBack callBack) {
        // The search starts only once permission is granted; when it is refused, callBack is never
        // invoked.
        RxPermissionsUtils.request(context, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {

                            // A "|"-separated list of POI category names passed as the type filter
                            // of the query.
                            String type = "汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|公共设施";
                            // The keyword is matched within these categories and limited to
                            // cityCode; page size and page number come straight from the caller.
                            PoiSearch.Query pquery = new PoiSearch.Query(keyword, type, cityCode);
                            pquery.setPageSize(pagesize);
                            pquery.setPageNum(currentPage);
                            PoiSearch poiSearch = new PoiSearch(context, pquery);
                            // Restricts results to a circle of 5000 metres around the given
                            // latitude and longitude.
                            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 5000));
                            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                                @Override
                                public void onPoiSearched(PoiResult poiResult, int resultCode) {
                                    try {
                                        // A null poiResult yields "[]"; a non-null result whose
                                        // POI list is null yields no callback at all.
                                        if (callBack != null && poiResult != null) {
                                            ArrayList<PoiItem> list = poiResult.getPois();
                                            if (list != null) {
                                                JSONArray jsonArray = new JSONArray();
                                                for (PoiItem poiItem : list) {
                                                    JSONObject jsonObject = new JSONObject();
                                                    jsonObject.put("poiId", poiItem.getPoiId());
                                                    LatLonPoint point = poiItem.getLatLonPoint();
                                                    jsonObject.put("longitude", point.getLongitude());
                                                    jsonObject.put("latitude", point.getLatitude());
                                                    // Province, city, district and snippet are joined
                                                    // with no separator, so "P", "C", "D" and "S" become
                                                    // "PCDS".
                                                    String adress = poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();
                                                    jsonObject.put("address", adress);
                                                    jsonObject.put("province", poiItem.getProvinceName());
                                                    jsonObject.put("city", poiItem.getCityName());
                                                    jsonObject.put("citycode", poiItem.getCityCode());
                                                    jsonObject.put("title",poiItem.getTitle());
                                                    jsonArray.put(jsonObject);

                                                }
                                                callBack.onResult(jsonArray.toString());

                                            }
                                        } else if (callBack != null) {
                                            callBack.onResult(new JSONArray().toString());
                                        }
                                    } catch (Exception e) {
                                        MLog.e(e);
                                        if (callBack != null) {
                                            callBack.onResult(new JSONArray().toString());
                                        }
                                    }
                                }

                                @Override
                                public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

                                }
                            });
                            // Runs asynchronously; results arrive through onPoiSearched.
                            poiSearch.searchPOIAsyn();
                        } else {
                            ToastBean.getInstance().showToast(R.string.permission_gps_failed);
                        }
                    }
                });

    }

    /*
    * 启动定位
     */
    public void startUpdatingLocation(final long interval) {
        // Permission is requested on every call; when it is refused the previous client, if any,
        // keeps running.
        RxPermissionsUtils.request(context, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            // Stops and destroys any earlier client first, so repeated calls do
                            // not leave an older client still reporting.
                            stopUpdatingLocation();
                            mLocationClient = new com.amap.api.location.AMapLocationClient(context);
                            // interval is the update period in milliseconds, passed straight to
                            // setInterval.
                            mLocationOption = createOption(interval);
                            AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
                                @Override
                                public void onLocationChanged(AMapLocation aMapLocation) {

                                    try {

                                        // Built fresh for each callback.
                                        JSONObject jsonObject = new JSONObject();
                                        // A null fix only records errorInfo in this object; no
                                        // event is posted for it.
                                        if (aMapLocation == null) {
                                            jsonObject.put("errorInfo", "OnError location is null");

                                        } else if (aMapLocation.getErrorCode() == 0) {


                                            jsonObject.put("longitude", aMapLocation.getLongitude());
                                            jsonObject.put("latitude", aMapLocation.getLatitude());
                                            jsonObject.put("address", aMapLocation.getAddress());
                                            jsonObject.put("province", aMapLocation.getProvince());
                                            jsonObject.put("city", aMapLocation.getCity());
                                            jsonObject.put("citycode", aMapLocation.getCityCode());
                                            jsonObject.put("district", aMapLocation.getDistrict());
                                            jsonObject.put("street", aMapLocation.getRoad());

                                            // A success is posted only when address, province,
                                            // city and city code are all non-empty; fixes lacking
                                            // any of them are dropped silently, while district and
                                            // street may be empty.
                                            if (!TextUtils.isEmpty(aMapLocation.getAddress())
                                                    && !TextUtils.isEmpty(aMapLocation.getProvince())
                                                    && !TextUtils.isEmpty(aMapLocation.getCity())
                                                    && !TextUtils.isEmpty(aMapLocation.getCityCode())
                                                    ) {
                                                UpdatingMapLocationEvent event = new UpdatingMapLocationEvent(jsonObject.toString());
                                                EventBus.getDefault().post(event);
                                            }
                                        } else if (aMapLocation.getErrorCode() == 4) {


                                            jsonObject.put("errorInfo", aMapLocation.getErrorInfo());
                                            UpdatingMapLocationEvent event = new UpdatingMapLocationEvent(jsonObject.toString());
                                            EventBus.getDefault().post(event);
                                        } else {
                                            String errText = "onError errorCode:" + aMapLocation.getErrorCode();
                                            Log.e("AMapLocation", errText);
                                            jsonObject.put("errorInfo", aMapLocation.getErrorInfo());
                                            UpdatingMapLocationEvent event = new UpdatingMapLocationEvent(jsonObject.toString());
                                            EventBus.getDefault().post(event);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // Listener and option are attached before startLocation, as in
                            // location().
                            mLocationClient.setLocationListener(mAMapLocationListener);
                            mLocationClient.setLocationOption(mLocationOption);
                            mLocationClient.startLocation();
                        } else {
                            ToastBean.getInstance().showToast(R.string.permission_gps_failed);
                        }
                    }
                });


    }

    /*
    * 停止定位
     */
    public void stopUpdatingLocation() {
        // Exceptions from the client are logged rather than thrown, so startUpdatingLocation can
        // call this whether or not a client exists; the field keeps its reference after destroy.
        try {

            if (mLocationClient != null) {
                mLocationClient.stopLocation();
            }
            if (mLocationClient != null) {
                mLocationClient.onDestroy();
            }
        } catch (Exception e) {
            MLog.e(e);
        }

    }

    /**
     * High-accuracy mode, address lookup on so the address fields are filled, continuous updates
     * every interval milliseconds, active Wi-Fi scanning, and mock locations disallowed.
     */
    private AMapLocationClientOption createOption(long interval) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(interval);
        return option;
    }


    /**
     * Under MAM login, optimize reads the cached "sys_avatar"+uid value, or "" if none, and
     * otherwise fetches through a blocking REST call and caches the result. For other logins it
     * takes the photo from the local organization database, falling back to a synchronous REST
     * call. Both network paths block the calling thread, and any failure propagates through the
     * throws clause.
     */
    public String getAvatarUrl(boolean optimize) throws Exception {
        String avatar;
        if (LoginBean.loginType == LoginType.MAM) {
            if (optimize) {
                // For uid "u1" the key is "sys_avataru1", the same key the non-optimized branch
                // writes.
                avatar=ConfigBean.getInstance().get("sys_avatar"+MapSDK.getCurrentUser().getUid(),"");
            } else {
                Result<AvatarInfo> result = MapSDK.provideMapRestClient(CommonApplication.getApp()).getUserAvatar().blockingFirst();
                // Cached under the uid returned by the server, which the optimized branch later
                // reads through the current user's uid.
                ConfigBean.getInstance().config("sys_avatar"+result.getData().getUid(),result.getData().getUrl());
                avatar=result.getData().getUrl();
            }

        } else {
            OrganizationUser user = OrgDaoFactory.getUserDao(CommonApplication.getApp()).searchUserByUid(MapSDK.getUid(),MapSDK.getBaseAppKey());
            if (user != null) {
                avatar = user.getPhoto();
            } else {
                Response<Result<EmpExtInfo>> response = Organization.getInstance(CommonApplication.getApp()).getRestClient()
                        .getPersonalExtInfo(MapSDK.getBaseAppKey(), MapSDK.getUid())
                        .execute();
                EmpExtInfo info = response.body().getData();
                avatar=info.getHeadPhoto();
            }

        }
        return avatar;
    }


}
