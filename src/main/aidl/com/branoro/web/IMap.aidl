// Location and places, for H5 pages.
package com.branoro.web;

import com.branoro.web.cb.IMapOnceCallback;
import com.branoro.web.cb.IPoiCallback;

interface IMap {
    void location(IMapOnceCallback cb);
    void poiSearch(String query, int pageSize, int currentPage, double latitude, double longitude, String cityCode, IPoiCallback cb);
    void startUpdatingLocation(long duration);
    void stopUpdatingLocation();
}
