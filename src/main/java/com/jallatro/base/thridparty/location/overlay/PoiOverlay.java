/*
 * Turns a stored POI search result into map marker options, one for each POI that has a location.
 * Each marker carries its POI's list index in a Bundle, so a click can be traced back to the POI.
 * setData must be called before the option builders, which return null while no result or POI list
 * is set. onMarkerClick checks the marker against the inherited overlay list and then calls
 * onPoiClick, which subclasses override.
 */
package com.jallatro.base.thridparty.location.overlay;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.poi.PoiResult;
import com.jallatro.base.R;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager {

    private PoiResult mPoiResult = null;

    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(PoiResult result) {
        this.mPoiResult = result;
    }

    public final List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> markerList = null;
        if (this.mPoiResult != null && this.mPoiResult.getAllPoi() != null) {
            markerList = new ArrayList();

            // Indexes refer to positions in getAllPoi, not in markerList, so POIs without a
            // location leave gaps: if POIs 0 and 2 have locations and 1 does not, the two markers
            // are tagged 0 and 2.
            for(int i = 0; i < this.mPoiResult.getAllPoi().size(); ++i) {
                if (this.mPoiResult.getAllPoi().get(i).location != null) {
                    markerList.add(createOverlayOptions(i, R.drawable.img_qiandao_position));
                }
            }
        }

        return markerList;
    }

    public List<OverlayOptions> getOneOverlayOptions(int index) {
        List<OverlayOptions> markerList = null;
        if (this.mPoiResult != null && this.mPoiResult.getAllPoi() != null) {
            markerList = new ArrayList();

            for(int i = 0; i < this.mPoiResult.getAllPoi().size(); ++i) {
                // Gives a one-element list only when index is in range and that POI has a
                // location; otherwise the list is empty, not null.
                if (this.mPoiResult.getAllPoi().get(i).location != null && i == index) {
                    markerList.add(createOverlayOptions(i, R.drawable.img_qiandao_position));
                    break;
                }
            }
        }

        return markerList;
    }

    public OverlayOptions createOverlayOptions(int i, int drawableId) {
        Bundle bundle = new Bundle();
        // onMarkerClick reads this value back under the same "index" key, so the two must match.
        bundle.putInt("index", i);
        return new MarkerOptions().icon(BitmapDescriptorFactory
                .fromResource(drawableId)).extraInfo(bundle).position(this.mPoiResult.getAllPoi().get(i).location);
    }

    public PoiResult getPoiResult() {
        return this.mPoiResult;
    }

    /**
     * By default clicks are ignored; an override gets the getAllPoi index of the clicked POI and
     * returns its own result.
     */
    public boolean onPoiClick(int index) {
        return false;
    }

    public final boolean onMarkerClick(Marker marker) {
        if (this.getOverlayList() != null && this.getOverlayList().contains(marker)) {
            // Markers outside this overlay, or without the extra Bundle, return false without
            // calling onPoiClick.
            return marker.getExtraInfo() != null ? this.onPoiClick(marker.getExtraInfo().getInt("index")) : false;
        } else {
            return false;
        }
    }

    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
