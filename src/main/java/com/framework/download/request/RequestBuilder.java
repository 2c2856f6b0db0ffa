/*
 * Fluent builder contract: each setter returns a RequestBuilder, so tag, priority, user agent,
 * timeouts and headers can be chained in one expression.
 */
package com.framework.download.request;

import com.framework.download.Priority;

public interface RequestBuilder {

    RequestBuilder setTag(Object tag);

    RequestBuilder setPriority(Priority priority);

    RequestBuilder setUserAgent(String userAgent);

    RequestBuilder setReadTimeout(int readTimeout);

    RequestBuilder setConnectTimeout(int connectTimeout);

    RequestBuilder setHeader(String name, String value);

}
