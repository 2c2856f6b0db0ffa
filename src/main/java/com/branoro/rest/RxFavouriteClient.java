/*
 * Favorites calls: listing by id and type, adding from a caller-built field map, and deleting by
 * id.
 */
package com.branoro.rest;

import com.drarezo.http.result.Result;
import com.branoro.rest.result.MyFavoritesListResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 收藏夹接口
 */
public interface RxFavouriteClient {

    /**
     * Deletion is a GET carrying only the id query.
     */
    @GET("my/favorite/del")
    Observable<Result> myFavoritesDel(@Query("id") String id);

    @GET("my/favorite/list")
    Observable<Result<MyFavoritesListResult>> myFavoritesList(@Query("id") String id,@Query("type") String type);

    /**
     * Each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("my/favorite/add")
    Observable<Result> myFavoritesAdd(@FieldMap Map<String, String> map);
}
