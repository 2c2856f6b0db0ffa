package com.framework.download.request;

import com.framework.download.Priority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Describes a DownloadRequest: the url, the folder and the file name, and optional settings.
 */
public class DownloadRequestBuilder implements RequestBuilder {

    String url;
    String dirPath;
    String fileName;
    Object tag;
    Priority priority = Priority.MEDIUM;
    int readTimeout;
    int connectTimeout;
    String userAgent;
    HashMap<String, List<String>> headers;

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * A null name or value adds no header.
     */
    @Override
    public DownloadRequestBuilder setHeader(String name, String value) {
        if (name == null || value == null) {
            return this;
        }
        if (headers == null) {
            headers = new HashMap<>();
        }
        List<String> values = headers.get(name);
        if (values == null) {
            values = new ArrayList<>();
            headers.put(name, values);
        }
        values.add(value);
        return this;
    }

    @Override
    public DownloadRequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public DownloadRequestBuilder setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public DownloadRequestBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    @Override
    public DownloadRequestBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    @Override
    public DownloadRequestBuilder setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public DownloadRequest build() {
        return new DownloadRequest(this);
    }
}
