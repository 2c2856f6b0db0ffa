/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi; no registry serves it, and its map engine is
 * native): makes map status changes. Fitting bounds centres them at the zoom level (of 3 to 21, a
 * 256-pixel world at level 0) at which they fill the given size, or the map view's size.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return bounds == null ? null : new MapStatusUpdate(bounds);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        if (bounds == null) {
            return null;
        }
        double lonSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
        double zoomX = width > 0 ? log2(width * 360.0 / (256 * lonSpan)) : 21;
        double zoomY = height > 0 ? log2(height * 180.0 / (256 * latSpan)) : 21;
        float zoom = (float) Math.max(3, Math.min(21, Math.floor(Math.min(zoomX, zoomY))));
        return new MapStatusUpdate(new MapStatus(bounds.getCenter(), zoom));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
