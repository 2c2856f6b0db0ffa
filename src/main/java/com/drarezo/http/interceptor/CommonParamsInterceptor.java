package com.drarezo.http.interceptor;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Adds the same headers, query parameters and (to form posts) form fields to every request.
 * A null or empty map adds nothing.
 */
public abstract class CommonParamsInterceptor implements Interceptor {

    public abstract Map<String, String> getHeaderMap();

    public abstract Map<String, String> getQueryParamMap();

    public abstract Map<String, String> getFormBodyParamMap();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        Map<String, String> headers = getHeaderMap();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        Map<String, String> query = getQueryParamMap();
        if (query != null && !query.isEmpty()) {
            HttpUrl.Builder url = request.url().newBuilder();
            for (Map.Entry<String, String> entry : query.entrySet()) {
                url.setQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(url.build());
        }

        Map<String, String> form = getFormBodyParamMap();
        RequestBody body = request.body();
        if (form != null && !form.isEmpty() && "POST".equals(request.method())
                && (body == null || body instanceof FormBody)) {
            FormBody.Builder merged = new FormBody.Builder();
            if (body != null) {
                FormBody old = (FormBody) body;
                for (int i = 0; i < old.size(); i++) {
                    merged.addEncoded(old.encodedName(i), old.encodedValue(i));
                }
            }
            for (Map.Entry<String, String> entry : form.entrySet()) {
                merged.add(entry.getKey(), entry.getValue());
            }
            builder.post(merged.build());
        }
        return chain.proceed(builder.build());
    }
}
