/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace; no registry serves it): one gathered point of a track (wgs84 degrees, accuracy in metres, time in seconds).
 */
package com.baidu.trace.api.track;

import java.util.Map;

public class TrackPoint {
    private final double latitude, longitude;
    private final float radius;
    private final long locTime;
    private final Map<String, String> attributes;

    public TrackPoint(double latitude, double longitude, float radius, long locTime, Map<String, String> attributes) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.locTime = locTime;
        this.attributes = attributes;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getLocTime() {
        return locTime;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
