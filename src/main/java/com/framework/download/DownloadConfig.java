package com.framework.download;

/**
 * Settings of the download engine, given to DownloadManager.initialize: the default folder and
 * the defaults of each request (timeouts in milliseconds, user agent).
 */
public class DownloadConfig {

    private final String defaultSavePath;
    private final int readTimeout;
    private final int connectTimeout;
    private final String userAgent;

    private DownloadConfig(Builder builder) {
        defaultSavePath = builder.defaultSavePath;
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
        userAgent = builder.userAgent;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getDefaultSavePath() {
        return defaultSavePath;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public static class Builder {
        private String defaultSavePath;
        private int readTimeout = 20_000;
        private int connectTimeout = 20_000;
        private String userAgent = "FrameworkDownloader";

        public Builder setDefaultSavePath(String defaultSavePath) {
            this.defaultSavePath = defaultSavePath;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
