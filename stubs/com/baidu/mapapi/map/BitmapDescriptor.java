/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi; no registry serves it, and its map engine is
 * native): an icon for a marker, by its drawable resource.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
