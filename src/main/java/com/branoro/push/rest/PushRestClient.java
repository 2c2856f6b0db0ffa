/*
 * Retrofit service that posts a bind request body to the relative bind path and emits the parsed
 * PushBindResult.
 */
package com.branoro.push.rest;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushRestClient {
    @POST("bind")
    Observable<PushBindResult> bind(@Body PushBindRequest bindRequest);
}
