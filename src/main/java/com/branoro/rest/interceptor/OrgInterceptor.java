package com.branoro.rest.interceptor;

import com.branoro.IOrgContext;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs the org directory's requests with the user's session: accessToken, appKey and uid headers
 * (unless the request has them already). The "ignore" header of some calls is only a marker for
 * the cache and is not sent.
 */
public class OrgInterceptor implements Interceptor {

    private final IOrgContext orgContext;

    public OrgInterceptor(IOrgContext orgContext) {
        this.orgContext = orgContext;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder().removeHeader("ignore");
        if (request.header("accessToken") == null) {
            builder.header("accessToken", orgContext.getAccessToken());
        }
        if (request.header("appKey") == null) {
            builder.header("appKey", orgContext.getBaseAppKey());
        }
        if (request.header("uid") == null) {
            builder.header("uid", orgContext.getUid());
        }
        return chain.proceed(builder.build());
    }
}
