/*
 * Retrofit description of the group HTTP calls. Each method returns an RxJava Observable of a
 * Result wrapper: two GET calls pass their arguments as query parameters, and one POST sends form
 * fields.
 */
package com.branoro.im.sdk.newgroup.rest;

import com.drarezo.http.result.Result;
import com.branoro.im.sdk.model.GroupInfo;
import com.branoro.im.sdk.model.TeamInfo;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GroupRestClient {

    @GET("group/list")
    Observable<Result<List<TeamInfo>>> groupList(@Query("timestamp") long timestamp);

    @GET("group/members")
    Observable<Result<GroupInfo>> groupMembers(@Query("groupId") String groupId, @Query("timestamp") long timestamp);

    /**
     * Retrofit requires FormUrlEncoded for the Field parameters below; removing it makes the
     * interface fail to build.
     */
    @FormUrlEncoded
    @POST("group/createByDepart")
    Observable<Result<TeamInfo>> createByDepart(@Field("appKey") String appKey, @Field("uid") String uid, @Field("depts") String depts, @Field("name") String name);

}
