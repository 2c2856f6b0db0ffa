/*
 * Form-posts the caller's map to the IDM single sign-on info path, one field per entry, and emits
 * the parsed IdmInfo.
 */
package com.branoro.rest;

import com.branoro.rest.result.IdmInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IdmRestClient {

    @FormUrlEncoded
    @POST("idm/getIDMSingleSignOnInfo")
    Observable<IdmInfo> getIDMSingleSignOnInfo(@FieldMap Map<String, String> map);
}
