package com.branoro.utils;

/**
 * Moves a point of the Chinese map datum (GCJ-02, as AMap gives it) to Baidu's (BD-09), for
 * opening Baidu's maps.
 */
public class ChinaMapShift {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private ChinaMapShift() {
    }

    public static class Location {
        private final double lat;
        private final double lng;

        public Location(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    public static Location bd_encrypt(Location gcj) {
        double x = gcj.lng;
        double y = gcj.lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new Location(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public static Location bd_decrypt(Location bd) {
        double x = bd.lng - 0.0065;
        double y = bd.lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new Location(z * Math.sin(theta), z * Math.cos(theta));
    }
}
