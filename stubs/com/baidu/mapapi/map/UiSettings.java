/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi; no registry serves it, and its map engine is
 * native): which gestures a map takes.
 */
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean zoom = true, scroll = true, rotate = true, overlook = true, compass = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlook = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        zoom = scroll = rotate = overlook = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoom;
    }

    public boolean isScrollGesturesEnabled() {
        return scroll;
    }
}
