/*
 * Server calls for the app widget list and for the privacy agreement. checkAgree asks whether a
 * given privacy version was accepted. setAgree form-posts the version with the agree flag, which
 * Retrofit sends as the text true or false.
 */
package com.branoro.rest;

import com.drarezo.http.result.Result;
import com.branoro.rest.result.AgreeResult;
import com.branoro.rest.result.AppWidgetsResult;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * desp : 调用对方服务
 */
public interface MamServerClient {

    @GET("app/widgets")
    Observable<Result<AppWidgetsResult>> getWidgts();

    /**
     * 是否同意用户隐私协议
     * @param privacyVersion
     * @return
     */
    @GET("user/privacy/checkAgree")
    Observable<Result<AgreeResult>> checkAgree(@Query("privacyVersion") String privacyVersion);

    /**
     * 用户是否同意用户隐私协议
     * @param privacyVersion
     * @param agree
     * @return
     */
    @FormUrlEncoded
    @POST("user/privacy/setAgree")
    Observable<Result<AgreeResult>> setAgree(@Field("privacyVersion") String privacyVersion, @Field("agree") boolean agree);
}
