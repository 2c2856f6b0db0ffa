// Answers one location fix, or its failure.
package com.branoro.web.cb;

interface IMapOnceCallback {
    void onResult(double longitude, double latitude, String address, String province, String city, String cityCode, String district, String street);
    void onFail();
}
