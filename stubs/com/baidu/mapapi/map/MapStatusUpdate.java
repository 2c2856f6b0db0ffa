/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi; no registry serves it, and its map engine is
 * native): a change of a map's status (see MapStatusUpdateFactory).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final MapStatus status;
    final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
        this.bounds = null;
    }

    MapStatusUpdate(LatLngBounds bounds) {
        this.status = null;
        this.bounds = bounds;
    }
}
