/*
 * Shows a patrol instance's recorded track on a Baidu map inside a full-screen dialog. After the
 * map has loaded it requests the track points for the patrol and organ ids. A successful reply
 * draws the path as a polyline with a start marker, adds an end marker only when the status is 1,
 * and animates the map to the points' bounds. The refresh button repeats the request and replaces
 * the earlier overlays. The map view is resumed in initViews, paused on dismiss and destroyed in
 * onStop.
 */
package com.jallatro.order.module.patrol.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.base.base.BaseNetDialog;
import com.jallatro.base.thridparty.location.BaiduSdkUtils;
import com.jallatro.order.R;
import com.jallatro.order.module.patrol.action.PatrolRequestSetting;
import com.jallatro.order.module.patrol.logic.PatrolProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 轨迹展示
 * <p>类名称：ShowPatrolTrackDialog</p>
 */
public class ShowPatrolTrackDialog extends BaseNetDialog implements View.OnClickListener {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BitmapDescriptor mCurrentMarker;
    private String mPatrolInstId;
    private String mOrganId;
    /**
     * Holds the drawn polylines and markers, which are removed before each redraw.
     */
    private List<Overlay> mOverlays;

    public ShowPatrolTrackDialog(Context context, String patrolInstId, String organId) {
        super(context, R.style.CustomDialog);
        mPatrolInstId = patrolInstId;
        mOrganId = organId;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        // Removes the dimmed backdrop and hides the status bar; show then stretches the window
        // over the whole screen, so bg_view receives taps outside the card.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.patrol_track_dialog;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        View rootView = findViewById(R.id.root_ll);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        // The card is the screen width minus the x60 dimension on each side, and its height is
        // four thirds of that width; for example, a 1080 px screen with a 60 px dimension gives
        // 960 by 1280.
        layoutParams.width = WindowDispaly.getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.x60) * 2;
        layoutParams.height = (layoutParams.width * 4) / 3;
        rootView.setLayoutParams(layoutParams);

        mMapView = findViewById(R.id.mapView);
        mBaiduMap = mMapView.getMap();
        mMapView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
        mBaiduMap.setMyLocationConfiguration(configuration);
        mMapView.showZoomControls(false);
        mMapView.onResume();
    }

    @Override
    protected void initEvents() {
        // The first request waits until the map reports it has loaded, so results are drawn onto a
        // loaded map.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                requestData();
            }
        });
        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.refresh_iv).setOnClickListener(this);
        findViewById(R.id.bg_view).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
    }

    private void requestData() {
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("patrolInstId", mPatrolInstId);
        requestData.put("organId", mOrganId);
        processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.QUERY_PATROL_TRACK_INFOS, requestData);
    }

    @Override
    public void onClick(View v) {
        if (R.id.close_iv == v.getId() || R.id.bg_view == v.getId()) {
            dismiss();
        } else if (R.id.refresh_iv == v.getId()) {
            // A tap is ignored while isDoubleRequest reports true.
            if (!isDoubleRequest()) {
                requestData();
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest req, IResponse resp) {
        if (PatrolRequestSetting.QUERY_PATROL_TRACK_INFOS == req.getActionId()) {
            // Result code 0 means success, and the data must be a map holding a 'points' list of
            // LatLng and an int 'patrolInstStatus'. A missing map or a missing points key shows
            // the no-data tip, and any other code shows the server's description.
            if (resp.getResultCode() == 0) {
                HashMap<String, Object> data = (HashMap<String, Object>) resp.getResultData();
                if (data != null && data.containsKey("points")) {
                    List<LatLng> pointList = (List<LatLng>) data.get("points");
                    int patrolInstStatus = (int) data.get("patrolInstStatus");
                    drawTrackMap(pointList, patrolInstStatus);
                } else {
                    show(R.string.patrol_no_track_data_tip);
                }
            } else {
                show(resp.getResultDesc());
            }
        }
    }

    private void drawTrackMap(List<LatLng> points, int patrolInstStatus) {
        // A polyline needs at least two points; with fewer, nothing is drawn and any earlier track
        // stays on the map.
        if (points != null && points.size() > 1) {
            // The first draw creates the list. Later draws remove each earlier overlay from the
            // map before clearing the list, so refreshes do not pile up lines and markers.
            if (mOverlays == null) {
                mOverlays = new ArrayList<>();
            } else {
                for (Overlay overlay : mOverlays) {
                    overlay.remove();
                }
                mOverlays.clear();
            }
            //定义折线属性
            OverlayOptions ooPolyline = new PolylineOptions().width(20).color(ContextCompat.getColor((Context) getContext(), R.color.blue)).points(points);
            //在地图上画出折线并记录
            mOverlays.add(mBaiduMap.addOverlay(ooPolyline));
            //开始
            addMarker(true, points.get(0));
            //结束
            if (1 == patrolInstStatus) {
                // Only status 1 gets an end marker on the last point; any other status shows just
                // the start marker.
                addMarker(false, points.get(points.size() - 1));
            }
            BaiduSdkUtils baiduLocationUtils = new BaiduSdkUtils();
            // Builds a bounds update from the points and the map view, which is then animated.
            MapStatusUpdate status = baiduLocationUtils.setLatLngBounds(points, mMapView);
            mBaiduMap.animateMapStatus(status);
        }
    }

    /**
     * Requires mOverlays to exist, which drawTrackMap ensures before calling it; each marker is
     * recorded so the next redraw removes it.
     */
    private void addMarker(boolean isStart, LatLng latLng) {
        //构建Marker图标
        BitmapDescriptor bitmap;
        if (isStart) {
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.img_xungengmap_start);
        } else {
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.img_xungengmap_end);
        }
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        //在地图上添加Marker，并显示
        mOverlays.add(mBaiduMap.addOverlay(option));
    }

    @Override
    public void dismiss() {
        // Skips the pause when onStop has already destroyed the map and set the field to null.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        destoryBaiduMap();
    }

    @Override
    public void show() {
        super.show();
        // After super.show, the window is set to match the screen in both directions and the decor
        // padding is removed, so the layout's card and background fill the window.
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    public void destoryBaiduMap() {
        // 关闭定位图层
        if (mBaiduMap != null) {
            // Turns off the location layer before destroying the view; setting mMapView to null
            // keeps dismiss and any later call from touching the destroyed view.
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
    }
}
