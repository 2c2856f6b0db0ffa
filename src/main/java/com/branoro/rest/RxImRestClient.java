/*
 * IM-side endpoints: roaming message history and its count, contact and contact-group changes,
 * blacklisting, profile and team information, signature updates, photo uploads, phone number info
 * and access checks. Form-encoded POSTs send each argument as a named field, and GETs send them as
 * query parameters. Retrofit leaves out any field or query whose argument is null. Every call
 * returns an Observable that runs when subscribed, except getPersonalExtInfo2, which returns a
 * Call.
 */
package com.branoro.rest;

import com.drarezo.http.result.Result;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.model.ContactAccess;
import com.branoro.rest.result.AttachmentInfo;
import com.branoro.rest.result.EmpExtInfo;
import com.branoro.rest.result.GroupExtInfo;
import com.branoro.rest.result.PhoneInfo;
import com.branoro.rest.result.QueryRoamingMessageCountWithUidResult;
import com.branoro.rest.result.VCardExtInfo;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * queryRoamingMessagesWithUid pages with beginId and the max count, which Retrofit sends as a
 * decimal string. queryRoamingMessageCountWithUid takes the same fId, appKey, sId, sIdType, type,
 * subType and toAppKey fields without beginId or max, so one set of values can drive both calls.
 */
public interface RxImRestClient {
    /**
     * 查询消息漫游信息
     *
     * @param beginId
     * @param maxCount
     * @return
     */
    @POST("roaming/queryRoamingMessagesWithUid")
    @FormUrlEncoded
    Observable<Result<List<IMMessage>>> queryRoamingMessagesWithUid(@Field("fId") String fId,
                                                                    @Field("appKey") String appKey, @Field("sId") String sId,
                                                                    @Field("sIdType") String sIdType, @Field("beginId") String beginId,
                                                                    @Field("type") String type, @Field("subType") String subType,
                                                                    @Field("max") int maxCount, @Field("toAppKey") String toAppKey);

    /**
     * 查询消息总数
     *
     * @return
     */
    @POST("roaming/queryRoamingMessageCountWithUid")
    @FormUrlEncoded
    Observable<Result<QueryRoamingMessageCountWithUidResult>> queryRoamingMessageCountWithUid(@Field("fId")
                                                                                                      String fId,
                                                                                              @Field("appKey") String appKey, @Field("sId") String sId,
                                                                                              @Field("sIdType") String sIdType, @Field("type") String type,
                                                                                              @Field("subType") String subType,
                                                                                              @Field("toAppKey") String toAppKey);


    /**
     * 黑名单操作
     *
     * @return
     */
    @POST("apiv2/contacts/black")
    @FormUrlEncoded
    Observable<Result> blackContact(@Field("appKey") String appKey, @Field("uid") String uid, @Field("fUid") String
            fUid, @Field("fAppKey") String fAppKey);

    /**
     * 添加联系人
     *
     * @return
     */
    @POST("contacts/add")
    @FormUrlEncoded
    Observable<Result> addContact(@Field("appKey") String appKey, @Field("uid") String uid, @Field("fUid") String
            fUid, @Field("gId") String gId);

    /**
     * 移除联系人
     *
     * @return
     */
    @POST("contacts/remove")
    @FormUrlEncoded
    Observable<Result> removeContact(@Field("appKey") String appKey, @Field("uid") String uid, @Field("fUid") String
            fUid);

    /**
     * 个人信息
     *
     * @param x_power_key
     * @param uid
     * @return
     */
    @GET("emp/getExtInfoV2")
    Observable<Result<EmpExtInfo>> getPersonalExtInfo(@Query("appKey") String x_power_key, @Query("uidToGet") String
            uid);

    /**
     * Same path and query as getPersonalExtInfo but returns a Call, which can be executed
     * synchronously off the main thread or enqueued. Its EmpExtInfo is the com.branoro.rest.result
     * type, not the com.branoro.model one that OrgRestClient uses for the same path.
     */
    @GET("emp/getExtInfoV2")
    Call<Result<EmpExtInfo>> getPersonalExtInfo2(@Query("appKey") String x_power_key, @Query("uidToGet") String uid);

    /**
     * 获取用户应用权限
     *
     * @param appKey
     * @param accessUid
     * @return
     */
    @GET("access/getUserAppAccess")
    Observable<Result<String>> getUserAppAccess(@Query("appKey") String appKey, @Query("uid") String accessUid);

    /**
     * 个人信息
     *
     * @param uid
     * @param appKey
     * @param uidToGet
     * @return
     */
    @GET("emp/checkUserDetailAccess")
    Observable<Result<VCardExtInfo>> checkUserDetailAccess(@Query("uid") String uid, @Query("appKey") String appKey, @Query
            ("accessUid") String uidToGet);

    /**
     * 修改好友个性签名
     *
     * @param x_power_key
     * @param uid
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("emp/updateSign")
    Observable<Result<String>> updatePersonalSign(@Field("appKey") String x_power_key, @Field("uid") String uid, @Field
            ("sign") String sign);

    /**
     * 群资料
     *
     * @param x_power_key
     * @param teamId
     * @return
     */
    @GET("group/getExtInfo")
    Observable<Result<GroupExtInfo>> getTeamExtInfo(@Query("appKey") String x_power_key, @Query("teamId") String teamId);

    /**
     * 增加联系人分组
     *
     * @return
     */
    @POST("contacts/addGroup")
    @FormUrlEncoded
    Observable<Result> addGroup(@Field("appKey") String appKey, @Field("uid") String uid,
                                @Field("groupName") String groupName);

    /**
     * 移除联系人分组
     *
     * @return
     */
    @POST("contacts/removeGroup")
    @FormUrlEncoded
    Observable<Result> removeGroup(@Field("appKey") String appKey, @Field("gId") String gId);

    /**
     * 重命名联系人分组
     *
     * @return
     */
    @POST("contacts/renameGroup")
    @FormUrlEncoded
    Observable<Result> renameGroup(@Field("appKey") String appKey, @Field("gId") String gId, @Field("newGroupName")
            String newGroupName);


    /**
     * 上传个人头像
     *
     * @param uid
     * @param photo
     * @return
     */
    @Multipart
    @POST("emp/uploadPhoto")
    Observable<Result<AttachmentInfo>> uploadPersonalPhoto(@Part("appKey") RequestBody appKey, @Part("uid") RequestBody
            uid, @Part MultipartBody.Part photo);

    @Multipart
    @POST("group/uploadPhoto")
    Observable<Result<GroupExtInfo>> uploadGroupPhoto(@Part("appKey") RequestBody appKey, @Part("teamId") RequestBody
            teamId, @Part MultipartBody.Part photo);

    /**
     * Marked deprecated; it sends one number query value and returns a list of PhoneInfo.
     */
    @Deprecated
    @GET("phonearea/getPhoneInfoByNumbers")
    Observable<Result<List<PhoneInfo>>> getPhoneInfoByNumbers(@Query("number") String number);

    /**
     * type is an int sent as its decimal string; the result is a list of ContactAccess entries for
     * the given appKey and uid.
     */
    @GET("access/getUserAccessList")
    Observable<Result<List<ContactAccess>>> getUserAccessList(@Query("appKey") String appKey, @Query("uid") String
            uid, @Query("type") int type);

}
