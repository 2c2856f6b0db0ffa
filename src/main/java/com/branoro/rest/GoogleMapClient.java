/*
 * Two overloaded reverse-geocoding calls: one sends a language and a latlng string to
 * geocode/json, the other sends a single location string to geocode/regeo. Fixed parameters sit in
 * the path annotations, and both paths are relative, so the base URL of the Retrofit instance
 * decides which service answers.
 */
package com.branoro.rest;

import com.branoro.rest.result.GaoDeMapResult;
import com.branoro.rest.result.GoogleMapResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleMapClient {

    /**
     * Google地点信息
     *
     * @param language 语言
     * @param latlng   经纬度
     * @return
     */
    @GET("geocode/json?sensor=true&key=YOUR_GOOGLE_MAPS_API_KEY")
    Observable<GoogleMapResult> getLocation(@Query("language") String language, @Query("latlng") String latlng);

    /**
     * 高德地点信息
     *
     * @param location 经纬度
     * @return
     */
    @GET("geocode/regeo?key=YOUR_AMAP_API_KEY")
    Observable<GaoDeMapResult> getLocation(@Query("location") String location);
}
