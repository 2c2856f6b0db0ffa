package com.branoro.rest;

import com.branoro.rest.result.CreateTeamResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Team restful client api
 */

public interface TeamRestClient {

    /**
     * 创建群组
     * @param teamString 群组信息的json串
     * @param membersString 群成员信息的json串
     */
    @FormUrlEncoded
    @POST("team/createTeam")
    Call<CreateTeamResult> createTeam(
            @Field("teamJson") String teamString ,
            @Field("membersJson") String membersString,
            @Field("talkGroupId") String talkGroupId,
            @Field("ssoToken") String ssoToken);
}
