/*
 * Three form-posted steps of a QR-code login: qrcodeRequest starts it and returns a typed payload,
 * then qrcodeLogin confirms or qrcodeCancel cancels. Each call sends whatever fields the caller
 * puts in its map.
 */
package com.branoro.rest;

import com.drarezo.http.result.Result;
import com.branoro.rest.result.MasScanLoginResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Confirm and cancel use the raw Result type, so no payload type is declared for them.
 */
public interface MasScanLoginClient {

    /**
     * * 扫码登录请求
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("muc-api/api/user/qrcodeRequest")
    Observable<Result<MasScanLoginResult>> qrcodeRequest(@FieldMap Map<String, String> params);

    /**
     * 登录确定
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("muc-api/api/user/qrcodeLogin")
    Observable<Result> qrcodeLogin(@FieldMap Map<String, String> map);

    /**
     * 取消确定
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("muc-api/api/user/qrcodeCancel")
    Observable<Result> qrcodeCancel(@FieldMap Map<String, String> map);
}
