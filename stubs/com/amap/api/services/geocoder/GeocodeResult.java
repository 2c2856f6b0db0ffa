/*
 * Stand-in for AMap's search SDK (see core/LatLonPoint): the answer of a geocoding (unused: the app
 * only names points).
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
