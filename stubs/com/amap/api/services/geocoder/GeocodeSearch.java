/*
 * Stand-in for AMap's search SDK (see core/LatLonPoint): names a point. AMap's address data cannot
 * be had here: the address given is the point's coordinates.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    String text = String.format(Locale.US, "%.6f, %.6f", query.getPoint().getLatitude(), query.getPoint().getLongitude());
                    listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(text)), 1000);
                }
            }
        });
    }
}
