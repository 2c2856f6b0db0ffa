package com.branoro.news.rest;

import com.branoro.news.rest.request.GetCommentRequest;
import com.branoro.news.rest.request.SetCommentRequest;
import com.branoro.news.rest.result.AdListResult;
import com.branoro.news.rest.result.DetailResult;
import com.branoro.news.rest.result.NewsAddCommentResult;
import com.branoro.news.rest.result.NewsCommentResult;
import com.branoro.news.rest.result.NewsDetailResult;
import com.branoro.news.rest.result.NewsListResult;
import com.branoro.news.rest.result.NoticeResult;
import com.branoro.news.rest.result.TokenResult;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The news servers: the content service (mip-cms, by full URL), the comment service (by full URL,
 * with its SSO token) and the portal's aliases (pre.do, on R.string.base_url).
 */
public interface NewsRestClient {

    /** A page of contents of a site: recommended (fdIsNews Y) or of a type (IC internal, EN external), optionally matching a keyword. */
    @GET
    Observable<NewsListResult> getNewsList(@Url String url, @Query("siteId") String siteId, @Query("langType") String langType,
                                           @Query("fdIsNews") String fdIsNews, @Query("fdType") String fdType,
                                           @Query("pageNo") String pageNo, @Query("rowSize") String rowSize,
                                           @Query("keyword") String keyword);

    /** The adverts (fdType AD), in the same query as the contents. */
    @GET
    Observable<AdListResult> getAdList(@Url String url, @Query("siteId") String siteId, @Query("langType") String langType,
                                       @Query("fdIsNews") String fdIsNews, @Query("fdType") String fdType,
                                       @Query("pageNo") String pageNo, @Query("rowSize") String rowSize,
                                       @Query("keyword") String keyword);

    @GET
    Observable<NewsDetailResult> getNewsDetail(@Url String url, @Query("langType") String langType, @Query("fdId") String fdId);

    @POST
    Observable<NewsCommentResult> getComment(@Url String url, @Body GetCommentRequest request);

    @POST
    Observable<NewsAddCommentResult> addComment(@Url String url, @Body SetCommentRequest request);

    /** The comment service's SSO token for the user's access token. */
    @GET("mas-api/restful")
    Observable<TokenResult> getToken(@Query("method") String method, @Query("accessToken") String accessToken);

    /** A notice by id (alias mip.news.noticelist). */
    @GET("pre.do")
    Observable<List<DetailResult>> getNewsDetailResult(@Query("alias") String alias, @Query("fdId") String fdId);

    /** A page of the notice list of a category (alias mip.news.noticelist). */
    @GET("pre.do")
    Observable<List<NoticeResult>> getNoticeResult(@Query("alias") String alias, @Query("service") String service,
                                                   @Query("fdCategoryId") String fdCategoryId, @Query("pageNo") int pageNo,
                                                   @Query("rowSize") int rowSize);
}
