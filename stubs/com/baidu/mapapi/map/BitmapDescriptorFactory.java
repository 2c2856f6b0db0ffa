/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi; no registry serves it, and its map engine is
 * native): makes marker icons.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
