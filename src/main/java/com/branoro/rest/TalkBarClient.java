package com.branoro.rest;

import com.branoro.rest.bean.DcTalkSquareListResult;
import com.branoro.rest.bean.DcTalkTopicListResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * @Description TalkBar相关
 */

public interface TalkBarClient {


    /**
     * The fixed query parts stay in the path, and Retrofit appends userId, areaId, pageSize and
     * pageNum after them; the caller passes the signed-in user's id and area. The path has no
     * leading "/", so it resolves under the base URL path.
     */
    @GET("front/owner/talking/list_square_talking?topicbelong=1")
    Observable<DcTalkSquareListResult> squareList(@Query("userId") String userId,
                                                  @Query("areaId") String areaId,
                                                  @Query("pageSize") int pageSize,
                                                  @Query("pageNum") int pageNum);


    @GET("front/talking/list_talkTopic?orderBy=3&topicFrom=0&topicbelong=1")
    Observable<DcTalkTopicListResult> topicList(@Query("userId") String userId,
                                                @Query("areaId") String areaId,
                                                @Query("pageSize") int pageSize,
                                                @Query("pageNum") int pageNum);

}
