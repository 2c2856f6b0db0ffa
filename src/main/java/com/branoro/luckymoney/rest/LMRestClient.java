package com.branoro.luckymoney.rest;

import com.branoro.luckymoney.model.LMBase;
import com.branoro.luckymoney.model.LMGetRedEnvelopeByJidInfo;
import com.branoro.luckymoney.model.LMGetRedEnvelopeByReceivedIdInfo;
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo;
import com.branoro.luckymoney.model.LMPayResult;
import com.branoro.luckymoney.model.LMRedEnvelopeInfo;
import com.branoro.luckymoney.model.LMSendAgainInfo;
import com.branoro.luckymoney.model.LMSplitRedEnvelopeInfo;
import com.branoro.luckymoney.model.LMSplitResult;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The lucky money server (LMBean.BASE_URL): packets, their payment, grabbing and history. */
public interface LMRestClient {

    @FormUrlEncoded
    @POST("redEnvelope/packRedEnvelope")
    Observable<LMRedEnvelopeInfo> packRedEnvelope(@FieldMap Map<String, String> map);

    /** The wallet pay page and order of a packed packet (rid, uid, ip, imei, mac). */
    @FormUrlEncoded
    @POST("redpack/pay")
    Observable<LMPayResult> redpackPay(@FieldMap Map<String, String> map);

    /** Tells the server how the wallet's payment ended (rid, payResult, payResultInfo, uid). */
    @FormUrlEncoded
    @POST("redpack/payResult")
    Observable<LMBase> redpackPayResult(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("redpack/rob")
    Observable<LMBase> redpackRob(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("redpack/split")
    Observable<LMSplitResult> redpackSplit(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("redEnvelope/robRedEnvelope")
    Observable<LMBase> robRedEnvelope(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("redEnvelope/splitRedEnvelope")
    Observable<LMSplitRedEnvelopeInfo> splitRedEnvelope(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("redEnvelope/getRedEnvelope")
    Observable<LMRedEnvelopeInfo> getRedEnvelope(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("redEnvelope/saveMessage")
    Observable<LMBase> saveMessage(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("redEnvelope/sendRedEnvelope")
    Observable<LMSendAgainInfo> sendRedEnvelope(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("redEnvelope/getRedEnvelopeByJid")
    Observable<LMGetRedEnvelopeByJidInfo> getRedEnvelopeByJid(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("redEnvelope/getRedEnvelopeStatisticalByJid")
    Observable<LMGetStatisticalByReceivedIdInfo> getRedEnvelopeStatisticalByJid(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("redEnvelope/getRedEnvelopeByReceivedId")
    Observable<LMGetRedEnvelopeByReceivedIdInfo> getRedEnvelopeByReceivedId(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("redEnvelope/getRedEnvelopeStatisticalByReceivedId")
    Observable<LMGetStatisticalByReceivedIdInfo> getRedEnvelopeStatisticalByReceivedId(@FieldMap Map<String, String> map);
}
