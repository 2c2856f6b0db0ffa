package com.branoro.rest;

import com.branoro.rest.result.MucServerResult;
import com.drarezo.http.result.Result;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The server list of the message platform (muc-api): which servers the app uses (IM, files, org
 * directory, ...).
 */
public interface MucServerClient {

    @GET("api/server/getServers")
    Observable<Result<List<MucServerResult>>> getServers();
}
