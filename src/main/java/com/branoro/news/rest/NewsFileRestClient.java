package com.branoro.news.rest;

import com.branoro.news.rest.result.TransFileResult;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The file conversion service (R.string.news_file_trans_url): an attachment as PDF pages. */
public interface NewsFileRestClient {

    @GET("mas-api/restful/fileTrans")
    Observable<TransFileResult> getFileTransUrl(@Query("accessToken") String accessToken, @Query("type") String type,
                                                @Query("fileId") String fileId);
}
