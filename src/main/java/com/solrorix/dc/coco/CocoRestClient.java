package com.solrorix.dc.coco;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit endpoint that POSTs a CocoRequest as the JSON body and emits the parsed CocoResult
 * through an RxJava Observable.
 */
public interface CocoRestClient {
    @POST("saas-api/calendar/getCalendarSortInfo ")
    Observable<CocoResult> getCalendarSortInfo(@Body CocoRequest request);
}
